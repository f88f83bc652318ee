/*
 * Builds every chat client variant once, at construction, and hands them out through typed getters
 * grouped by family: GPT, legacy Bedrock, Bedrock messages and Converse, in plain, streaming and
 * async forms. The streaming legacy and messages clients wrap the same synchronous instances that
 * the plain getters return, together with the shared streaming data store, so both paths go
 * through one underlying client. The streaming GPT client is the only one not held in a field. It
 * is requested from StreamingGptCopilotClient.getInstance on every call, which is why the data
 * store, proxy settings and encryption service are kept as fields.
 */
package com.talsatra.copilot.providers.shared;

import com.talsatra.copilot.consumer.dataStore.CopilotStreamingDataStore;
import com.talsatra.copilot.providers.claude.AsyncClaudeCopilotClient;
import com.talsatra.copilot.providers.claude.ClaudeChatParticipant;
import com.talsatra.copilot.providers.claude.ClaudeCopilotClient;
import com.talsatra.copilot.providers.claude.StreamingClaudeCopilotClient;
import com.talsatra.copilot.providers.clients.AsyncCopilotClient;
import com.talsatra.copilot.providers.clients.CopilotClient;
import com.talsatra.copilot.providers.converse.AsyncConverseCopilotClient;
import com.talsatra.copilot.providers.converse.ConverseChatParticipant;
import com.talsatra.copilot.providers.converse.ConverseCopilotClient;
import com.talsatra.copilot.providers.converse.StreamingConverseCopilotClient;
import com.talsatra.copilot.providers.gpt.AsyncGptCopilotClient;
import com.talsatra.copilot.providers.gpt.GptChatParticipant;
import com.talsatra.copilot.providers.gpt.GptCopilotClient;
import com.talsatra.copilot.providers.gpt.ProxiedHttpClientFactoryImpl;
import com.talsatra.copilot.providers.gpt.StreamingGptCopilotClient;
import com.talsatra.copilot.providers.messages.AsyncMessagesCopilotClient;
import com.talsatra.copilot.providers.messages.MessagesChatParticipant;
import com.talsatra.copilot.providers.messages.MessagesCopilotClient;
import com.talsatra.copilot.providers.messages.StreamingMessagesCopilotClient;
import com.appiancorp.calllanguagemodel.api.CallLanguageModelRestClient;
import com.appiancorp.features.FeatureToggleClient;
import com.appiancorp.microsoftazure.encryption.MicrosoftAzureEncryptionService;
import com.appiancorp.suite.cfg.ProxyConfigurationData;

public class CopilotClientSupplier {

  private final GptCopilotClient gptCopilotClient;
  private final AsyncGptCopilotClient asyncGptCopilotClient;

  private final ClaudeCopilotClient claudeCopilotClient;
  private final StreamingClaudeCopilotClient streamingClaudeCopilotClient;
  private final AsyncClaudeCopilotClient asyncClaudeCopilotClient;

  private final MessagesCopilotClient messagesCopilotClient;
  private final StreamingMessagesCopilotClient streamingMessagesCopilotClient;
  private final AsyncMessagesCopilotClient asyncMessagesCopilotClient;

  private final ConverseCopilotClient converseCopilotClient;
  private final AsyncConverseCopilotClient asyncConverseCopilotClient;
  private final StreamingConverseCopilotClient streamingConverseCopilotClient;

  /**
   * Kept only so getStreamingGptClient can pass them to getInstance; no other member here reads
   * them after construction.
   */
  private final CopilotStreamingDataStore dataStore;
  private final ProxyConfigurationData proxyConfigurationData;
  private final MicrosoftAzureEncryptionService microsoftAzureEncryptionService;

  public CopilotClientSupplier(
      CopilotStreamingDataStore dataStore,
      FeatureToggleClient featureToggleClient,
      ProxyConfigurationData proxyConfigurationData,
      MicrosoftAzureEncryptionService microsoftAzureEncryptionService,
      CallLanguageModelRestClient languageModelRestClient,
      BedrockClientProxyConfigurator bedrockClientProxyConfigurator,
      BedrockSubscriberAdapterSupplier bedrockSubscriberAdapterSupplier
  ) {
    this.dataStore = dataStore;
    this.proxyConfigurationData = proxyConfigurationData;
    this.microsoftAzureEncryptionService = microsoftAzureEncryptionService;

    gptCopilotClient = new GptCopilotClient(new ProxiedHttpClientFactoryImpl(proxyConfigurationData), microsoftAzureEncryptionService);
    asyncGptCopilotClient = new AsyncGptCopilotClient();

    // The legacy client must be assigned before the streaming one below, which receives this same
    // instance; the compiler rejects reading the final field before it is assigned.
    claudeCopilotClient = new ClaudeCopilotClient(languageModelRestClient);
    streamingClaudeCopilotClient = new StreamingClaudeCopilotClient(claudeCopilotClient, dataStore);
    asyncClaudeCopilotClient = new AsyncClaudeCopilotClient();

    // The plain and async messages clients receive the same proxy configurator and feature toggle
    // client instances. Only the async one also takes the subscriber adapter supplier, and the
    // streaming one reuses the plain client.
    messagesCopilotClient = new MessagesCopilotClient(bedrockClientProxyConfigurator, featureToggleClient);
    streamingMessagesCopilotClient = new StreamingMessagesCopilotClient(messagesCopilotClient, dataStore);
    asyncMessagesCopilotClient = new AsyncMessagesCopilotClient(bedrockClientProxyConfigurator, featureToggleClient, bedrockSubscriberAdapterSupplier);

    // The three Converse clients are built independently with no arguments. Unlike the other
    // families, the streaming Converse client neither wraps the plain one nor receives the data
    // store.
    converseCopilotClient = new ConverseCopilotClient();
    asyncConverseCopilotClient = new AsyncConverseCopilotClient();
    streamingConverseCopilotClient = new StreamingConverseCopilotClient();
  }

  /**
   * Returns the wrapper around the same instance getBedrockMessagesClient returns, so both calls
   * send through one underlying client.
   */
  public CopilotClient<MessagesChatParticipant> getStreamingBedrockMessagesClient() {
    return streamingMessagesCopilotClient;
  }

  public CopilotClient<MessagesChatParticipant> getBedrockMessagesClient() {
    return messagesCopilotClient;
  }

  public CopilotClient<ClaudeChatParticipant> getStreamingBedrockLegacyClient() {
    return streamingClaudeCopilotClient;
  }

  public CopilotClient<ConverseChatParticipant> getStreamingConverseClient() {
    return streamingConverseCopilotClient;
  }

  public CopilotClient<ClaudeChatParticipant> getBedrockLegacyClient() {
    return claudeCopilotClient;
  }

  public CopilotClient<GptChatParticipant> getGptClient() {
    return gptCopilotClient;
  }

  public CopilotClient<ConverseChatParticipant> getConverseClient() {
    return converseCopilotClient;
  }

  /**
   * Unlike the other getters, this calls StreamingGptCopilotClient.getInstance on each call,
   * passing the data store, proxy settings and encryption service captured at construction,
   * instead of returning a field.
   */
  public CopilotClient<GptChatParticipant> getStreamingGptClient() {
    return StreamingGptCopilotClient.getInstance(dataStore, proxyConfigurationData, microsoftAzureEncryptionService);
  }

  /**
   * The async getters return the instances built in the constructor, so every caller shares one
   * async client per family.
   */
  public AsyncCopilotClient<MessagesChatParticipant> getBedrockMessagesAsyncClient() {
    return asyncMessagesCopilotClient;
  }

  public AsyncCopilotClient<ClaudeChatParticipant> getBedrockLegacyAsyncClient() {
    return asyncClaudeCopilotClient;
  }

  public AsyncCopilotClient<GptChatParticipant> getGptAsyncClient() {
    return asyncGptCopilotClient;
  }

  public AsyncCopilotClient<ConverseChatParticipant> getConverseAsyncClient() {
    return asyncConverseCopilotClient;
  }
}
