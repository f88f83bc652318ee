/*
 * Contract for one streamed message's stored state: the text chunks received so far, whether
 * streaming has finished, and whether it failed with an error message, plus conversions to a copy
 * and to CDT forms.
 */
package com.talsatra.copilot.consumer.dataStore;

import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.type.cdt.value.CopilotStreamedMessage;

import java.io.Serializable;
import java.util.List;

public interface CopilotDataStoreValue extends Serializable {
  boolean getIsDone();

  boolean getIsError();

  String getErrorMessage();

  void complete();

  void completeWithError();

  List<String> getStreamedData();

  void append(String chunk);

  void error(String errorMessage);

  CopilotDataStoreValue copy();

  CopilotStreamedMessage toCdt();

  Value toValue();
}
