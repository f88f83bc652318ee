/*
 * Stores each copilot's configuration as a JSON document in the content store, using the copilot
 * id as the document UUID. Saving serializes the DTO with Gson, then either writes a new version
 * of the existing document or creates one under a shared system folder, which is itself created on
 * first need. Reading parses the current version back into the DTO. Every content access runs
 * inside runAsAdmin and fetches the content service from the supplier at that point. Save and
 * delete throw when the feature toggle is off, while read returns null.
 */
package com.talsatra.copilot.registry.tunable.service;

import com.talsatra.copilot.registry.tunable.CopilotConfigDto;
import com.appiancorp.content.ExtendedContentService;
import com.appiancorp.features.FeatureToggleClient;
import com.appiancorp.security.auth.SpringSecurityContextHelper;
import com.appiancorp.suiteapi.common.exceptions.DuplicateUuidException;
import com.appiancorp.suiteapi.common.exceptions.InvalidVersionException;
import com.appiancorp.suiteapi.common.exceptions.PrivilegeException;
import com.appiancorp.suiteapi.common.exceptions.StorageLimitException;
import com.appiancorp.suiteapi.content.ContentConstants;
import com.appiancorp.suiteapi.content.ContentService;
import com.appiancorp.suiteapi.content.ContentUploadOutputStream;
import com.appiancorp.suiteapi.content.Folder;
import com.appiancorp.suiteapi.content.exceptions.HasChildrenException;
import com.appiancorp.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.appiancorp.suiteapi.content.exceptions.InvalidContentException;
import com.appiancorp.suiteapi.knowledge.Document;
import com.appiancorp.suiteapi.knowledge.KnowledgeFolder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

@SuppressFBWarnings("EI_EXPOSE_REP2")
public class CopilotConfigServiceImpl implements CopilotConfigService {

  /**
   * Default Gson settings are used for both writing and parsing, so stored text round-trips
   * through one configuration; Gson instances are thread-safe, so sharing one static instance is
   * fine.
   */
  private static final Gson TEMPLATE_GSON = new GsonBuilder().create();
  /**
   * The folder lookup and the duplicate-UUID fallback both search by this value, so it must match
   * the UUID set when the folder is created.
   */
  private static final String SYSTEM_COPILOT_CONFIG_FOLDER_UUID = "SYSTEM_COPILOT_CONFIG_FOLDER_UUID";
  private static final String SYSTEM_COPILOT_CONFIG_FOLDER_NAME = "###SYSTEM_COPILOT_CONFIG_FOLDER";
  private static final String COPILOT_CONFIG_FT = "ae.insights-copilot.copilot-config";


  /**
   * The service is resolved inside each admin block rather than at construction, so the supplier's
   * target may become available after this bean is built.
   */
  private final Supplier<ExtendedContentService> contentServiceSupplier;
  private final FeatureToggleClient featureToggleClient;

  public CopilotConfigServiceImpl(Supplier<ExtendedContentService> contentServiceSupplier,
      FeatureToggleClient featureToggleClient) {
    this.contentServiceSupplier = contentServiceSupplier;
    this.featureToggleClient = featureToggleClient;
  }

  @Override
  public void saveCopilotConfig(CopilotConfigDto copilotConfigDto) {
    throwExceptionIfFeatureToggleIsOff();
    // The DTO's copilotId later becomes both the document name and its UUID, which is how
    // getCopilotConfig finds it again.
    String draftCopilotText = TEMPLATE_GSON.toJson(copilotConfigDto);
    updateContentDocument(copilotConfigDto.copilotId(), draftCopilotText);
  }

  @Override
  public boolean deleteCopilotConfig(String copilotId) {
    throwExceptionIfFeatureToggleIsOff();
    // Holding the instance lock serializes deletes made through this object; saves do not take
    // this lock.
    synchronized (this) {
      return SpringSecurityContextHelper.runAsAdmin(() -> {
        ContentService contentService = contentServiceSupplier.get();
        Long id;
        try {
          id = contentService.getVersionId(copilotId, ContentConstants.VERSION_CURRENT);
          // A null version id or an InvalidContentException both mean no document exists, and
          // either gives false rather than an error.
          if (id != null) {
            contentService.delete(id, false);
            return true;
          }
        } catch (InvalidContentException ignored) {
        } catch (PrivilegeException | HasChildrenException | InvalidVersionException e) {
          // Checked exceptions cannot escape the lambda, so they are rethrown unchecked.
          throw new RuntimeException(e);
        }
        return false;
      });
    }
  }

  private void throwExceptionIfFeatureToggleIsOff() {
    if (!featureToggleClient.isFeatureEnabled(COPILOT_CONFIG_FT)) {
      throw new RuntimeException("Copilot Config Feature Toggle is not enabled");
    }
  }

  @Override
  public CopilotConfigDto getCopilotConfig(String copilotId) {
    String overrides = null;
    // With the toggle off, overrides stays null and the method returns null, the same result as a
    // missing document.
    if (featureToggleClient.isFeatureEnabled(COPILOT_CONFIG_FT)) {
      overrides = readCopilotConfigFromContentService(copilotId);
    }
    if (overrides != null) {
      return TEMPLATE_GSON.fromJson(overrides, CopilotConfigDto.class);
    } else {
      return null;
    }
  }

  private String readCopilotConfigFromContentService(String uuid) {
    return SpringSecurityContextHelper.runAsAdmin(() -> {
      try {
        ExtendedContentService contentService = contentServiceSupplier.get();
        Long id = contentService.getVersionId(uuid, ContentConstants.VERSION_CURRENT);
        if (id == null) {
          return null;
        }
        Document[] templateDoc = contentService.download(id, ContentConstants.VERSION_CURRENT, true);
        // Only the first downloaded document is read. Files.readString decodes UTF-8, matching the
        // UTF-8 bytes written on save.
        return Files.readString(Path.of(templateDoc[0].accessAsReadOnlyFile().toURI()));
      } catch (InvalidContentException e) {
        return null; // doesn't exist
      } catch (Exception e) {
        // Any failure other than absence, including I/O errors while reading the file, surfaces as
        // an unchecked exception.
        throw new RuntimeException(e);
      }
    });
  }

  /**
   * Overwrites the current version when one exists. A document that does not exist yet is
   * created. Any other failure, in the upload or the creation, propagates wrapped in
   * RuntimeException.
   */
  protected void updateContentDocument(String contentUuid, String draftCopilotText) {
    SpringSecurityContextHelper.runAsAdmin(() -> {
      ExtendedContentService contentService = contentServiceSupplier.get();
      try {
        Long id = contentService.getVersionId(contentUuid, ContentConstants.VERSION_CURRENT);
        Document templateDoc = contentService.download(id, ContentConstants.VERSION_CURRENT, true)[0];
        if (id != null) {
          // Resources close in reverse order, so the writer flushes its buffered characters into
          // the upload stream before that stream is closed.
          try (ContentUploadOutputStream contentOutputStream = contentService.uploadVersion(templateDoc,
              ContentConstants.UNIQUE_NONE);
              OutputStreamWriter writer = new OutputStreamWriter(contentOutputStream, StandardCharsets.UTF_8)) {
            writer.write(draftCopilotText);
          }
        } else {
          createDraftCopilotDocument(contentService, contentUuid, draftCopilotText);
        }
      } catch (InvalidContentException ignored) {
        try {
          // An InvalidContentException from the lookup or download is taken to mean the document
          // is missing, so it is created instead.
          createDraftCopilotDocument(contentService, contentUuid, draftCopilotText);
        } catch (Exception ex) {
          throw new RuntimeException(ex);
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  private void createDraftCopilotDocument(ContentService contentService, String contentUuid, String draftCopilotText) throws Exception {
    // Setting both the name and the UUID to contentUuid means a later getVersionId(contentUuid)
    // resolves to this document.
    Document newCopilotConfig = new Document();
    newCopilotConfig.setName(contentUuid);
    newCopilotConfig.setExtension("json");
    newCopilotConfig.setParent(getCopilotConfigParentFolder(contentService));
    newCopilotConfig.setUuid(contentUuid);
    // visibility flags as raw bit values
    newCopilotConfig.removeVisibility(35);
    newCopilotConfig.addVisibility(16);

    try (ContentUploadOutputStream contentUploadOutputStream = contentService.uploadDocument(newCopilotConfig,
        ContentConstants.UNIQUE_NONE)) {
      // Text is written as UTF-8 bytes so that readString on the read path decodes it unchanged.
      contentUploadOutputStream.write(draftCopilotText.getBytes(StandardCharsets.UTF_8));
    }
  }

  private Long getCopilotConfigParentFolder(ContentService contentService) {
    // The folder is looked up on every document creation and is only created when no id is found
    // for its UUID.
    Long existingFolderId = contentService.getIdByUuid(SYSTEM_COPILOT_CONFIG_FOLDER_UUID);
    if (existingFolderId == null) {
      return createCopilotConfigParentFolder(contentService);
    } else {
      return existingFolderId;
    }
  }

  private Long createCopilotConfigParentFolder(ContentService contentService) {
    Folder copilotConfigFolder = new KnowledgeFolder();
    copilotConfigFolder.setName(SYSTEM_COPILOT_CONFIG_FOLDER_NAME);
    copilotConfigFolder.setParent(ContentConstants.KNOWLEDGE_ROOT);
    copilotConfigFolder.setUuid(SYSTEM_COPILOT_CONFIG_FOLDER_UUID);
    copilotConfigFolder.removeVisibility(35);
    try {
      return contentService.create(copilotConfigFolder, ContentConstants.UNIQUE_NONE);
    } catch (DuplicateUuidException e) {
      // A duplicate UUID means the folder already exists, for example because it was created after
      // the lookup in getCopilotConfigParentFolder, so its id is read again instead of failing.
      return contentService.getIdByUuid(SYSTEM_COPILOT_CONFIG_FOLDER_UUID);
    } catch (InvalidContentException | StorageLimitException | PrivilegeException | InsufficientNameUniquenessException e) {
      // On the save path, this exception is wrapped once more in a RuntimeException by
      // updateContentDocument.
      throw new IllegalStateException("Unable to create copilot config folder", e);
    }
  }
}
