/*
 * Keyed store of streamed message state, where each streaming uuid maps to one value that is built
 * up chunk by chunk and then marked done or failed.
 */
package com.talsatra.copilot.consumer.dataStore;

public interface CopilotStreamingDataStore {
  boolean containsKey(String uuid);

  CopilotDataStoreValue get(String uuid);

  void put(String uuid, CopilotDataStoreValue value);

  void append(String uuid, String chunk);

  void complete(String uuid);

  void completeWithError(String uuid);

  void remove(String uuid);

  void error(String uuid, String errorMessage);
}
