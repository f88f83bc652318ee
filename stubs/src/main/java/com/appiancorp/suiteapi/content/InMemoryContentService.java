// Stand-in for the host platform's content service: documents and folders kept in memory.
package com.appiancorp.suiteapi.content;

import com.appiancorp.content.ExtendedContentService;
import com.appiancorp.suiteapi.common.Constants;
import com.appiancorp.suiteapi.common.ResultPage;
import com.appiancorp.suiteapi.common.exceptions.DuplicateUuidException;
import com.appiancorp.suiteapi.common.exceptions.InvalidVersionException;
import com.appiancorp.suiteapi.common.exceptions.PrivilegeException;
import com.appiancorp.suiteapi.content.exceptions.HasChildrenException;
import com.appiancorp.suiteapi.content.exceptions.InvalidContentException;
import com.appiancorp.suiteapi.knowledge.Document;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * One shared store of folders and documents, each document holding only its current version.
 * The knowledge root folder always exists. There is no security model: roles, visibility and
 * security flags are recorded on the items but never checked, and name uniqueness is not enforced.
 * The type filter and the depth of child queries are ignored: they return the direct children.
 */
public final class InMemoryContentService implements ExtendedContentService {

  private static final InMemoryContentService INSTANCE = new InMemoryContentService();

  private final Map<Long, Content> contentById = new HashMap<>();
  private final Map<String, Long> idByUuid = new HashMap<>();
  private long nextId = ContentConstants.KNOWLEDGE_ROOT + 1;

  private InMemoryContentService() {
    Folder root = new Folder();
    root.setName("Knowledge root");
    root.setUuid("SYSTEM_KNOWLEDGE_ROOT");
    root.setId(ContentConstants.KNOWLEDGE_ROOT);
    root.setCreatedTimestamp(new Date());
    contentById.put(root.getId(), root);
    idByUuid.put(root.getUuid(), root.getId());
  }

  public static InMemoryContentService getInstance() {
    return INSTANCE;
  }

  // ---- Helpers for tests and the example host (not part of the host's API) ----

  /** Stores a new document with the given content in the folder and returns its id. */
  public synchronized Long addDocument(Long parentId, String name, String extension, byte[] bytes) {
    Document document = new Document();
    document.setName(name);
    document.setExtension(extension);
    document.setParent(parentId);
    document.setBytes(bytes);
    try {
      return register(document);
    } catch (DuplicateUuidException | InvalidContentException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  /** Changes the creation time of an item, for example to make a document look old. */
  public synchronized void setCreatedTimestamp(Long id, Date when) {
    Content content = contentById.get(id);
    if (content == null) {
      throw new IllegalArgumentException("No content item with id " + id);
    }
    content.setCreatedTimestamp(when);
  }

  // ---- ContentService ----

  @Override
  public synchronized Long getIdByUuid(String uuid) {
    return idByUuid.get(uuid);
  }

  /**
   * The unique argument is ignored, so a name already used in the folder is accepted; the
   * platform's create can instead refuse such a name with InsufficientNameUniquenessException.
   */
  @Override
  public synchronized Long create(Content content, Integer unique)
      throws DuplicateUuidException, InvalidContentException {
    return register(content);
  }

  /**
   * Only checks that the item exists and stores nothing, whereas the platform's addGroupInRole
   * adds the group to that role on the item.
   */
  @Override
  public synchronized void addGroupInRole(Long contentId, String role, Long groupId)
      throws InvalidContentException {
    requireContent(contentId);
  }

  @Override
  public synchronized Long[] getChildrenIds(Long folderId, ContentFilter filter, Integer depth)
      throws InvalidContentException {
    return childrenOf(folderId).stream().map(Content::getId).sorted().toArray(Long[]::new);
  }

  @Override
  public synchronized ResultPage getChildrenPaging(Long folderId, ContentFilter filter, Integer depth,
      int start, int batchSize, Integer sortColumn, Integer sortOrder) throws InvalidContentException {
    // Any other sort column, or a descending order, throws IllegalArgumentException here, while
    // the platform's paging accepts other columns and both orders.
    if (!ContentConstants.COLUMN_CREATED_TIMESTAMP.equals(sortColumn)
        || !Constants.SORT_ORDER_ASCENDING.equals(sortOrder)) {
      throw new IllegalArgumentException("Only an ascending sort by created timestamp is supported");
    }
    List<Content> children = childrenOf(folderId);
    children.sort(Comparator.comparing(Content::getCreatedTimestamp).thenComparing(Content::getId));
    int from = Math.min(Math.max(start, 0), children.size());
    int to = Math.min(from + Math.max(batchSize, 0), children.size());
    Content[] page = children.subList(from, to).toArray(new Content[0]);
    return new ResultPage(page);
  }

  /** Deletes all the items, or none of them if one cannot be deleted. */
  @Override
  public synchronized void delete(Long[] ids, Boolean flag)
      throws InvalidContentException, PrivilegeException, HasChildrenException {
    for (Long id : ids) {
      Content content = requireContent(id);
      if (ContentConstants.KNOWLEDGE_ROOT.equals(id)) {
        throw new PrivilegeException("The knowledge root folder cannot be deleted");
      }
      if (content instanceof Folder && !childrenOf(id).isEmpty()) {
        throw new HasChildrenException("Folder " + id + " is not empty");
      }
    }
    for (Long id : ids) {
      Content removed = contentById.remove(id);
      if (removed != null) {
        idByUuid.remove(removed.getUuid());
      }
    }
  }

  @Override
  public void delete(Long id, Boolean flag)
      throws InvalidContentException, PrivilegeException, HasChildrenException {
    delete(new Long[] {id}, flag);
  }

  @Override
  public synchronized Long getVersionId(String uuid, Integer version)
      throws InvalidContentException, InvalidVersionException {
    Long id = idByUuid.get(uuid);
    if (id == null) {
      throw new InvalidContentException("No content item with UUID " + uuid);
    }
    // Every version except VERSION_CURRENT fails here because no history is kept; the platform
    // maps earlier version numbers to their own version ids.
    requireCurrentVersion(version);
    return id;
  }

  /** Creates the document now, with no content; the bytes written are stored on close. */
  @Override
  public synchronized ContentUploadOutputStream uploadDocument(Document document, Integer unique)
      throws DuplicateUuidException, InvalidContentException {
    Long id = register(document);
    return new ContentUploadOutputStream(bytes -> storeBytes(id, bytes));
  }

  // ---- ExtendedContentService ----

  /** Returns the stored document itself, as a one-element array. */
  @Override
  public synchronized Document[] download(Long id, Integer version, boolean flag)
      throws InvalidContentException, InvalidVersionException {
    requireCurrentVersion(version);
    return new Document[] {requireDocument(id)};
  }

  /**
   * When the stream closes, the document's bytes are replaced in place under the same id, whereas
   * the platform's uploadVersion adds a new version and keeps the earlier ones.
   */
  @Override
  public synchronized ContentUploadOutputStream uploadVersion(Document document, Integer unique)
      throws InvalidContentException {
    Long id = requireDocument(document.getId()).getId();
    return new ContentUploadOutputStream(bytes -> storeBytes(id, bytes));
  }

  @Override
  public synchronized DocumentInputStream getDocumentInputStream(long id) throws InvalidContentException {
    return new DocumentInputStream(requireDocument(id).getBytes());
  }

  // ---- Internals ----

  private Long register(Content content) throws DuplicateUuidException, InvalidContentException {
    String uuid = content.getUuid();
    if (uuid != null && idByUuid.containsKey(uuid)) {
      throw new DuplicateUuidException("UUID already in use: " + uuid);
    }
    if (!(contentById.get(content.getParent()) instanceof Folder)) {
      throw new InvalidContentException("No folder with id " + content.getParent());
    }
    if (uuid == null) {
      content.setUuid(UUID.randomUUID().toString());
    }
    content.setId(nextId++);
    content.setCreatedTimestamp(new Date());
    contentById.put(content.getId(), content);
    idByUuid.put(content.getUuid(), content.getId());
    return content.getId();
  }

  private synchronized void storeBytes(Long id, byte[] bytes) throws IOException {
    if (!(contentById.get(id) instanceof Document document)) {
      throw new IOException("Document " + id + " was deleted during the upload");
    }
    document.setBytes(bytes);
  }

  private List<Content> childrenOf(Long folderId) throws InvalidContentException {
    if (!(contentById.get(folderId) instanceof Folder)) {
      throw new InvalidContentException("No folder with id " + folderId);
    }
    return contentById.values().stream()
        .filter(content -> folderId.equals(content.getParent()))
        .collect(Collectors.toCollection(ArrayList::new));
  }

  private Content requireContent(Long id) throws InvalidContentException {
    Content content = id == null ? null : contentById.get(id);
    if (content == null) {
      throw new InvalidContentException("No content item with id " + id);
    }
    return content;
  }

  private Document requireDocument(Long id) throws InvalidContentException {
    if (!(requireContent(id) instanceof Document document)) {
      throw new InvalidContentException("Item " + id + " is not a document");
    }
    return document;
  }

  private static void requireCurrentVersion(Integer version) throws InvalidVersionException {
    if (!ContentConstants.VERSION_CURRENT.equals(version)) {
      throw new InvalidVersionException("Only the current version is kept, not version " + version);
    }
  }
}
