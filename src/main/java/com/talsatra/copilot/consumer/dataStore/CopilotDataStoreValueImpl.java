/*
 * Serializable holder for one streamed message, kept as an ordered list of text chunks with done
 * and error flags. It is mutated in place through append, error, complete and completeWithError,
 * and is turned into a message CDT by joining the chunks.
 */
package com.talsatra.copilot.consumer.dataStore;

import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.type.cdt.value.CopilotStreamedMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CopilotDataStoreValueImpl implements CopilotDataStoreValue {

  private static final long serialVersionUID = 1L;

  /**
   * Shared value backed by an immutable empty list, so calling append on it would throw
   * UnsupportedOperationException; it must stay read-only.
   */
  public static final CopilotDataStoreValue EMPTY = getEmptyValue();
  private boolean isDone;
  private List<String> streamedData;
  private boolean isError;
  private String errorMessage;

  /**
   * Starts with a mutable empty list and a null error message.
   */
  public CopilotDataStoreValueImpl() {
    isDone = false;
    streamedData = new ArrayList<>();
    isError = false;
  }

  /**
   * Keeps the given list itself rather than a copy, so it must be mutable if append is used.
   */
  public CopilotDataStoreValueImpl(List<String> streamedData, boolean isDone, boolean isError, String errorMessage) {
    this.streamedData = streamedData;
    this.isDone = isDone;
    this.isError = isError;
    this.errorMessage = errorMessage;
  }

  private static CopilotDataStoreValue getEmptyValue() {
    CopilotDataStoreValueImpl value = new CopilotDataStoreValueImpl();
    value.streamedData = Collections.emptyList();
    return value;
  }

  @Override
  public boolean getIsDone() {
    return isDone;
  }

  @Override
  public boolean getIsError() {
    return isError;
  }

  @Override
  public String getErrorMessage() {
    return errorMessage;
  }

  @Override
  public void complete() {
    // Finishing normally clears any error recorded earlier by error().
    isDone = true;
    isError = false;
    errorMessage = null;
  }

  @Override
  public void completeWithError() {
    // Unlike complete, this leaves the existing error message as it is.
    isDone = true;
    isError = true;
  }

  @Override
  public List<String> getStreamedData() {
    return streamedData;
  }

  @Override
  public void append(String chunk) {
    streamedData.add(chunk);
  }

  @Override
  public void error(String errorMessage) {
    isError = true;
    this.errorMessage = errorMessage;
  }

  @Override
  public CopilotDataStoreValue copy() {
    // The new list means that appending to the copy leaves this value's chunks unchanged.
    return new CopilotDataStoreValueImpl(
        new ArrayList<>(getStreamedData()),
        getIsDone(),
        getIsError(),
        getErrorMessage());
  }

  @Override
  public CopilotStreamedMessage toCdt() {
    CopilotStreamedMessage message = new CopilotStreamedMessage();
    message.setIsDone(getIsDone());
    message.setIsError(getIsError());
    // Chunks are joined with no separator, so ["Hel", "lo", "\n"] gives the content "Hello\n".
    message.setContent(String.join("", getStreamedData()));
    message.setErrorMessage(getErrorMessage());
    return message;
  }

  @Override
  public Value toValue() {
    return toCdt().toValue();
  }

}
