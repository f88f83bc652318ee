// Stand-in for the host platform's content service: folders and documents.
package com.appiancorp.suiteapi.content;

import com.appiancorp.suiteapi.common.ResultPage;
import com.appiancorp.suiteapi.common.exceptions.DuplicateUuidException;
import com.appiancorp.suiteapi.common.exceptions.InvalidVersionException;
import com.appiancorp.suiteapi.common.exceptions.PrivilegeException;
import com.appiancorp.suiteapi.common.exceptions.StorageLimitException;
import com.appiancorp.suiteapi.content.exceptions.HasChildrenException;
import com.appiancorp.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.appiancorp.suiteapi.content.exceptions.InvalidContentException;
import com.appiancorp.suiteapi.content.exceptions.InvalidTypeMaskException;
import com.appiancorp.suiteapi.knowledge.Document;

public interface ContentService {

  /** Returns the id of the item with this UUID, or null if there is none. */
  Long getIdByUuid(String uuid);

  /** Stores a new item and returns its id. */
  Long create(Content content, Integer unique)
      throws DuplicateUuidException, InvalidContentException, StorageLimitException, PrivilegeException,
      InsufficientNameUniquenessException;

  void addGroupInRole(Long contentId, String role, Long groupId) throws InvalidContentException;

  /** Returns the ids of the folder's direct children. */
  Long[] getChildrenIds(Long folderId, ContentFilter filter, Integer depth)
      throws InvalidContentException, InvalidTypeMaskException, PrivilegeException;

  /** Returns one page of the folder's direct children; getResults() is a Content[]. */
  ResultPage getChildrenPaging(Long folderId, ContentFilter filter, Integer depth, int start, int batchSize,
      Integer sortColumn, Integer sortOrder)
      throws InvalidContentException, InvalidTypeMaskException, PrivilegeException;

  void delete(Long[] ids, Boolean flag) throws InvalidContentException, PrivilegeException, HasChildrenException;

  void delete(Long id, Boolean flag) throws InvalidContentException, PrivilegeException, HasChildrenException;

  /** Returns the id of the given version of the item with this UUID. */
  Long getVersionId(String uuid, Integer version) throws InvalidContentException, InvalidVersionException;

  /** Creates the document and returns a stream whose bytes become its content on close. */
  ContentUploadOutputStream uploadDocument(Document document, Integer unique)
      throws DuplicateUuidException, InvalidContentException, StorageLimitException, PrivilegeException,
      InsufficientNameUniquenessException;
}
