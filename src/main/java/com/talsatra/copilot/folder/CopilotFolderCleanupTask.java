/*
 * Periodic timer task that deletes documents in the system folder created before now minus the
 * configured maximum age. run exits early when the folder id is absent; otherwise
 * deleteOldDocuments counts the folder's children, pages through them sorted oldest first,
 * collects the ids older than the cutoff and deletes them in one call. Configuration values are
 * read on each call rather than cached. Any exception raised during a run is caught and logged
 * inside run.
 */
package com.talsatra.copilot.folder;

import com.appiancorp.content.CleanupFolderTimerTask;
import com.appiancorp.suiteapi.common.Constants;
import com.appiancorp.suiteapi.common.ResultPage;
import com.appiancorp.suiteapi.common.exceptions.PrivilegeException;
import com.appiancorp.suiteapi.content.Content;
import com.appiancorp.suiteapi.content.ContentConstants;
import com.appiancorp.suiteapi.content.ContentFilter;
import com.appiancorp.suiteapi.content.ContentService;
import com.appiancorp.suiteapi.content.exceptions.HasChildrenException;
import com.appiancorp.suiteapi.content.exceptions.InvalidContentException;
import com.appiancorp.suiteapi.content.exceptions.InvalidTypeMaskException;
import com.google.common.collect.Sets;

import java.sql.Timestamp;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.log4j.Logger;

public final class CopilotFolderCleanupTask extends CleanupFolderTimerTask {

  /**
   * The same filter is passed to both the count call and the paging call, so the page loop covers
   * the children that were counted.
   */
  static final ContentFilter FILTER = new ContentFilter(1);
  /**
   * Page size for getChildrenPaging: a folder with 2500 children is read as pages starting at
   * offsets 0, 1000 and 2000.
   */
  static final int BATCH_SIZE = 1000;

  private static final Logger LOG = Logger.getLogger(CopilotFolderCleanupTask.class);


  private final Supplier<ContentService> contentServiceSupplier;
  private final CopilotFolder folder;
  private final CopilotDocumentFolderConfiguration copilotDocumentFolderConfiguration;

  public CopilotFolderCleanupTask(
      final Supplier<ContentService> contentServiceSupplier,
      final CopilotFolder folder,
      final CopilotDocumentFolderConfiguration copilotDocumentFolderConfiguration) {
    this.contentServiceSupplier = contentServiceSupplier;
    this.folder = folder;
    this.copilotDocumentFolderConfiguration = copilotDocumentFolderConfiguration;
  }

  @Override
  public long getCleanupPeriodMs() {
    return copilotDocumentFolderConfiguration.getCleanupIntervalTimeMs();
  }

  @Override
  public boolean enabled() {
    // Always enabled; the missing-folder case is handled inside run instead.
    return true;
  }

  @Override
  public void run() {
    try {
      // Exit task as folder doesn't exist yet
      Optional<Long> folderIdOptional = folder.getIdIfExists();
      if (!folderIdOptional.isPresent()) {
        return;
      }

      Long folderId = folderIdOptional.get();

      // One timestamp is taken per run, so the age cutoff stays fixed for the whole scan.
      long now = System.currentTimeMillis();
      deleteOldDocuments(now, folderId);
    } catch (Exception e) {
      LOG.error("Exception in cleanup of Copilot Folder", e);
    }
  }

  private void deleteOldDocuments(
      final long now, final Long folderId
  )
      throws InvalidContentException, InvalidTypeMaskException, PrivilegeException, HasChildrenException {

    // The cutoff is now minus maxDocumentAge. With the 30-day default and now at day 40, documents
    // created before day 10 qualify.
    Timestamp timestampThreshold =
        new Timestamp(now - copilotDocumentFolderConfiguration.getMaxDocumentAge());

    // Ids are collected from every page before anything is deleted, so deletions cannot shift the
    // paging offsets mid-scan.
    Set<Long> idsToDelete = Sets.newHashSet();

    // Get number of children folder has
    Long[] idsInFolder = contentServiceSupplier.get().getChildrenIds(folderId, FILTER, 0);

    // Extract paged documents to get timestamp
    for (int i = 0; i < idsInFolder.length; i += BATCH_SIZE) {

      // Each page is sorted by creation time ascending, so within a page every qualifying document
      // comes before the first one that is too new.
      ResultPage resultsPage = contentServiceSupplier.get()
          .getChildrenPaging(
              folderId, FILTER, 0, i, BATCH_SIZE, ContentConstants.COLUMN_CREATED_TIMESTAMP,
              Constants.SORT_ORDER_ASCENDING
          );

      Content[] docsPage = (Content[]) resultsPage.getResults();
      for (Content content : docsPage) {
        // A null entry ends the scan of this page.
        if (content == null) {
          break;
        }

        // The test is strictly before the cutoff, so a document created exactly at the threshold
        // is kept. The break ends only the current page; the next page is still fetched.
        if (!content.getCreatedTimestamp().before(timestampThreshold)) {
          // Results are sorted from oldest to newest, exiting loop
          break;
        }

        idsToDelete.add(content.getId());
      }
    }

    LOG.debug("The total number of document files to delete is " + idsToDelete.size());

    if (!idsToDelete.isEmpty()) {
      LOG.debug("The following document files are about to be deleted: " + idsToDelete);
    } else {
      // Converts the max age to whole days for the message, truncating: 36 hours reports 1 day.
      LOG.debug(
          "There are no document files files older than "
              + TimeUnit.DAYS.convert(
              copilotDocumentFolderConfiguration.getMaxDocumentAge(), TimeUnit.MILLISECONDS)
              + " day(s) to garbage collect");
    }
    // Delete the document files
    if (!idsToDelete.isEmpty()) {
      // All collected ids go to a single delete call, which is skipped when the set is empty.
      contentServiceSupplier.get().delete(idsToDelete.toArray(new Long[0]), Boolean.FALSE);
    }
  }
}
