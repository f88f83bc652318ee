// Stand-in for the host platform's CopilotStreamedMessage record bean: only the members this plug-in calls.
package com.appiancorp.type.cdt.value;

import com.appiancorp.core.data.Record;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.core.expr.portable.cdt.CopilotMessageConstants;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.xml.namespace.QName;

public class CopilotStreamedMessage {
  private static final QName QNAME =
      new QName(CopilotMessageConstants.QNAME.getNamespaceURI(), "CopilotStreamedMessage");

  private boolean isDone;
  private boolean isError;
  private String content;
  private String errorMessage;

  public CopilotStreamedMessage() {
  }

  public boolean getIsDone() {
    return isDone;
  }

  public void setIsDone(boolean isDone) {
    this.isDone = isDone;
  }

  public boolean getIsError() {
    return isError;
  }

  public void setIsError(boolean isError) {
    this.isError = isError;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  /** A value of type Type.getType(QNAME) with a Record payload. */
  public Value toValue() {
    Type type = Type.getType(QNAME);
    Map<String, Object> fields = new LinkedHashMap<>();
    fields.put("isDone", isDone);
    fields.put("isError", isError);
    fields.put("content", content);
    fields.put("errorMessage", errorMessage);
    return type.valueOf(new Record(type, fields));
  }
}
