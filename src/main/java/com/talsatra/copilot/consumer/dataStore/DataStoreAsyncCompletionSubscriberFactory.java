/*
 * Builds a subscriber per streaming uuid, each sharing the one data store given to the factory.
 */
package com.talsatra.copilot.consumer.dataStore;

public class DataStoreAsyncCompletionSubscriberFactory {
  private final CopilotStreamingDataStore dataStore;

  public DataStoreAsyncCompletionSubscriberFactory(CopilotStreamingDataStore dataStore) {
    this.dataStore = dataStore;
  }

  public DataStoreAsyncCompletionSubscriber getSubscriber(String streamingUuid) {
    return new DataStoreAsyncCompletionSubscriber(dataStore, streamingUuid);
  }
}
