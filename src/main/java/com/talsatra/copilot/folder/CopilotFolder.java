/*
 * Resolves the id of a shared system folder by its fixed UUID, creating the folder under the
 * knowledge root when the lookup finds nothing. The id is fixed at construction. If both lookup
 * and creation fail, it stays null, and getIdIfExists reports it as empty so the cleanup task can
 * skip its work.
 */
package com.talsatra.copilot.folder;

import com.appiancorp.security.authz.SystemRoleAeImpl;
import com.appiancorp.suiteapi.content.ContentConstants;
import com.appiancorp.suiteapi.content.ContentService;
import com.appiancorp.suiteapi.content.Folder;
import com.appiancorp.suiteapi.knowledge.KnowledgeFolder;

import java.util.Optional;

import org.apache.log4j.Logger;

public class CopilotFolder {

  private static final Logger LOG = Logger.getLogger(CopilotFolder.class);
  private static final String COPILOT_FOLDER_UUID = "SYSTEM_FOLDER_COPILOT";
  /**
   * Null when the folder was neither found nor created; it is never resolved again after
   * construction.
   */
  private final Long copilotFolderId;

  public CopilotFolder(final ContentService contentService) {
    Long copilotFolderId = contentService.getIdByUuid(COPILOT_FOLDER_UUID);
    if (copilotFolderId == null) {
      try {
        copilotFolderId = createCopilotFolder(contentService);
      } catch (Exception e) {
        LOG.error("Error creating system Copilot folder: ", e);
      }
    }
    this.copilotFolderId = copilotFolderId;
  }

  /**
   * May return null; callers that must handle a missing folder should use getIdIfExists.
   */
  public Long getId() {
    return copilotFolderId;
  }

  public Optional<Long> getIdIfExists() {
    return Optional.ofNullable(copilotFolderId);
  }

  private Long createCopilotFolder(ContentService contentService) throws Exception {
    final Folder copilotFolder = new KnowledgeFolder();
    copilotFolder.setName("###SYSTEM_COPILOT_FOLDER");
    copilotFolder.setParent(ContentConstants.KNOWLEDGE_ROOT);
    copilotFolder.setSecurity(1);
    copilotFolder.removeSecurity(14);
    copilotFolder.setUuid(COPILOT_FOLDER_UUID);
    Long contentId = contentService.create(copilotFolder, ContentConstants.UNIQUE_NONE);
    // After creation, the group of the DESIGNER system role is added to the folder's "authors"
    // role.
    contentService.addGroupInRole(contentId, "authors", SystemRoleAeImpl.DESIGNER.getGroupId());
    return contentId;
  }
}
