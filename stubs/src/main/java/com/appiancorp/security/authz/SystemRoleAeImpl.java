// Stand-in for the host platform's system roles, each backed by a group.
package com.appiancorp.security.authz;

public enum SystemRoleAeImpl {
  DESIGNER(2L);

  private final Long groupId;

  SystemRoleAeImpl(Long groupId) {
    this.groupId = groupId;
  }

  public Long getGroupId() {
    return groupId;
  }
}
