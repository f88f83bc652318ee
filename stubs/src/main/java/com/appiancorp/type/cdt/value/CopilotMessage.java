// Stand-in for the host platform's CopilotMessage record bean: only the members this plug-in calls.
package com.appiancorp.type.cdt.value;

import com.appiancorp.core.data.Record;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.core.expr.portable.cdt.CopilotMessageConstants;
import java.util.LinkedHashMap;
import java.util.Map;

public class CopilotMessage {
  private String role;
  private String content;
  private String streamingUuid;

  public CopilotMessage() {
  }

  public String getRole() {
    return role;
  }

  public void setRole(String role) {
    this.role = role;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setStreamingUuid(String streamingUuid) {
    this.streamingUuid = streamingUuid;
  }

  /** A value of type Type.getType(CopilotMessageConstants.QNAME) with a Record payload. */
  public Value toValue() {
    Type type = Type.getType(CopilotMessageConstants.QNAME);
    Map<String, Object> fields = new LinkedHashMap<>();
    fields.put("role", role);
    fields.put("content", content);
    fields.put("streamingUuid", streamingUuid);
    return type.valueOf(new Record(type, fields));
  }
}
