// Stand-in for the host platform's extended content service: document downloads, versions and streams.
package com.appiancorp.content;

import com.appiancorp.suiteapi.common.exceptions.InvalidVersionException;
import com.appiancorp.suiteapi.common.exceptions.PrivilegeException;
import com.appiancorp.suiteapi.common.exceptions.TalsatraStorageException;
import com.appiancorp.suiteapi.content.ContentService;
import com.appiancorp.suiteapi.content.ContentUploadOutputStream;
import com.appiancorp.suiteapi.content.DocumentInputStream;
import com.appiancorp.suiteapi.content.exceptions.InvalidContentException;
import com.appiancorp.suiteapi.knowledge.Document;

public interface ExtendedContentService extends ContentService {

  /** Returns the given version of the document, as a one-element array. */
  Document[] download(Long id, Integer version, boolean flag)
      throws InvalidContentException, InvalidVersionException;

  /** Returns a stream that replaces the document's content with the bytes written, on close. */
  ContentUploadOutputStream uploadVersion(Document document, Integer unique)
      throws InvalidContentException, PrivilegeException;

  /** Opens the current content of the document. */
  DocumentInputStream getDocumentInputStream(long id)
      throws InvalidContentException, TalsatraStorageException;
}
