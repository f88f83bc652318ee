// Stand-in for the host platform's content item: the common part of folders and documents.
package com.appiancorp.suiteapi.content;

import java.util.Date;

public abstract class Content {

  private Long id;
  private String uuid;
  private String name;
  private Long parent;
  private Date createdTimestamp;
  private int visibility;

  public Long getId() {
    return id;
  }

  /** Set by the content service when the item is created. */
  void setId(Long id) {
    this.id = id;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** The id of the folder holding this item. */
  public Long getParent() {
    return parent;
  }

  public void setParent(Long parent) {
    this.parent = parent;
  }

  public Date getCreatedTimestamp() {
    return createdTimestamp == null ? null : new Date(createdTimestamp.getTime());
  }

  /** Set by the content service when the item is created. */
  void setCreatedTimestamp(Date createdTimestamp) {
    this.createdTimestamp = new Date(createdTimestamp.getTime());
  }

  public void addVisibility(int flags) {
    visibility |= flags;
  }

  public void removeVisibility(int flags) {
    visibility &= ~flags;
  }
}
