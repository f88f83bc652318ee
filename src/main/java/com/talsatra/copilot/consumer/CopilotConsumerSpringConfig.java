/*
 * Spring configuration that wires the injected streaming data store into a subscriber factory
 * bean, so each streamed completion can get a subscriber that writes into the same store.
 */
package com.talsatra.copilot.consumer;

import com.talsatra.copilot.consumer.dataStore.CopilotStreamingDataStore;
import com.talsatra.copilot.consumer.dataStore.DataStoreAsyncCompletionSubscriberFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CopilotConsumerSpringConfig {

  @Autowired
  public CopilotStreamingDataStore dataStore;

  @Bean
  public DataStoreAsyncCompletionSubscriberFactory getDataStoreSubscriberProvider(
      CopilotStreamingDataStore copilotStreamingDataStore) {
    // The bean method's parameter is what builds the factory; the autowired public field is not
    // read here.
    return new DataStoreAsyncCompletionSubscriberFactory(copilotStreamingDataStore);
  }
}
