// Stand-in for the host platform's CopilotMessage type constants: only the members this plug-in calls.
package com.appiancorp.core.expr.portable.cdt;

import javax.xml.namespace.QName;

public final class CopilotMessageConstants {
  public static final QName QNAME = new QName("urn:com:talsatra:types", "CopilotMessage");

  private CopilotMessageConstants() {
  }
}
