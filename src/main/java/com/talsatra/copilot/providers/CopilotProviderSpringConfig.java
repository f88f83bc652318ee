/*
 * Wires the copilot provider layer into a Spring context: feature toggle definitions, the
 * streaming data store, Bedrock client configuration and proxy setup, FreeMarker prompt factories,
 * expression functions, and the copilot factory and id picker. Beans are default singletons
 * connected by method parameters. One CopilotBedrockClientConfiguration is therefore shared by the
 * proxy configurator, the configuration provider and the id picker. The MessagesChunkParser flows
 * through BedrockSubscriberAdapterSupplier into CopilotClientSupplier, which then feeds
 * CopilotFactoryImpl together with the model validator and the primary prompt factory provider.
 * The feature toggle client, remote registry, JWT supplier, proxy data, encryption service and
 * rest client factory are injected from the wider context.
 */
package com.talsatra.copilot.providers;

import com.talsatra.copilot.consumer.configuration.RegionConfiguration;
import com.talsatra.copilot.consumer.dataStore.CopilotStreamingDataStore;
import com.talsatra.copilot.consumer.dataStore.CopilotStreamingDataStoreImpl;
import com.talsatra.copilot.providers.claude.CopilotIdPickerImpl;
import com.talsatra.copilot.providers.messages.MessagesChunkParser;
import com.talsatra.copilot.providers.messages.MessagesModelValidator;
import com.talsatra.copilot.providers.prompt.CopilotPromptFactoryProvider;
import com.talsatra.copilot.providers.prompt.PromptTemplateProvider;
import com.talsatra.copilot.providers.shared.BedrockClientProxyConfigurator;
import com.talsatra.copilot.providers.shared.BedrockSubscriberAdapterSupplier;
import com.talsatra.copilot.providers.shared.CopilotBedrockClientConfiguration;
import com.talsatra.copilot.providers.shared.CopilotBedrockConfigurationProvider;
import com.talsatra.copilot.providers.shared.CopilotBedrockConfigurationProviderImpl;
import com.talsatra.copilot.providers.shared.CopilotClientSupplier;
import com.talsatra.copilot.providers.shared.CopilotFactoryImpl;
import com.talsatra.copilot.providers.shared.ProcessInsightsGenerationConfiguration;
import com.talsatra.copilot.providers.shared.functions.CleanUpCopilotStreamedDataFunction;
import com.talsatra.copilot.providers.shared.functions.GetCopilotStreamedDataFunction;
import com.talsatra.copilot.providers.shared.functions.GetSupportedCopilotModelFunction;
import com.talsatra.copilot.providers.shared.functions.InvalidateCachedSupportedCopilotModelFunction;
import com.talsatra.copilot.providers.shared.prompt.freemarker.FreeMarkerCopilotPromptFactoryProvider;
import com.talsatra.copilot.providers.shared.prompt.freemarker.FreeMarkerPromptTemplateProvider;
import com.talsatra.copilot.registry.CopilotRegistry;
import com.talsatra.copilot.registry.capability.CapabilityRegistry;
import com.appiancorp.cache.TalsatraCacheFactory;
import com.appiancorp.calllanguagemodel.CallLanguageModelSpringConfig;
import com.appiancorp.calllanguagemodel.api.CallLanguageModelRestClientFactory;
import com.appiancorp.core.expr.Id;
import com.appiancorp.core.expr.fn.Function;
import com.appiancorp.core.expr.fn.FunctionSupplier;
import com.appiancorp.features.EngFeatureTogglesSpringConfig;
import com.appiancorp.features.FeatureToggleClient;
import com.appiancorp.features.internal.FeatureToggleDefinition;
import com.appiancorp.microsoftazure.encryption.MicrosoftAzureEncryptionService;
import com.appiancorp.object.remote.RemoteJwtSupplier;
import com.appiancorp.object.remote.RemoteObjectSpringConfig;
import com.appiancorp.object.remote.RemoteRegistry;
import com.appiancorp.suite.cfg.ProxyConfigurationData;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;

@Configuration
@Import({CallLanguageModelSpringConfig.class,
         EngFeatureTogglesSpringConfig.class,
         RemoteObjectSpringConfig.class})
public class CopilotProviderSpringConfig {
  // Kept as a public constant so that code outside this class can refer to the key registered by
  // bridgeDebugModeFeatureToggle without repeating the literal.
  public static final String DEBUG_MODE = "ae.private-ai.bridge-debug-mode";

  @Autowired
  CopilotRegistry copilotRegistry;

  // Each of the five FeatureToggleDefinition beans pairs a toggle key string with a boolean second
  // constructor argument. The beans differ only in those two values, so a new toggle follows the
  // same shape.
  @Bean
  public FeatureToggleDefinition bridgeDebugModeFeatureToggle() {
    return new FeatureToggleDefinition(DEBUG_MODE, false);
  }

  @Bean
  public FeatureToggleDefinition pdfToInterfaceFeatureToggle() {
    return new FeatureToggleDefinition("ae.sites-portals-navigation.pdf-to-interface", false);
  }

  @Bean
  public FeatureToggleDefinition pdfToInterfacePrivateAiFeatureToggle() {
    return new FeatureToggleDefinition("ae.sites-portals-navigation.pdf-to-interface.private-ai", true);
  }

  @Bean
  public FeatureToggleDefinition vbUsingPrivateAiFeatureToggle() {
    return new FeatureToggleDefinition("ae.insights-data-exploration.vb-copilot-uses-private-ai", true);
  }

  @Bean
  public FeatureToggleDefinition vbUsingHaikuFeatureToggle() {
    return new FeatureToggleDefinition("ae.insights-data-exploration.vb-copilot-uses-haiku", true);
  }

  // This store is backed by the shared Talsatra cache. The same instance feeds the client supplier
  // and both streamed-data functions.
  @Bean
  public CopilotStreamingDataStore getStreamingDataStore() {
    return new CopilotStreamingDataStoreImpl(TalsatraCacheFactory.getInstance());
  }

  @Bean
  public BedrockClientProxyConfigurator bedrockClientProxyConfigurator(
      RemoteRegistry remoteRegistry,
      RemoteJwtSupplier jwtSupplier,
      CopilotBedrockClientConfiguration copilotBedrockClientConfiguration,
      FeatureToggleClient featureToggleClient
  ) {
    // Combines remote-object lookup, JWT supply, the shared Bedrock client configuration and the
    // toggle client. In this class the configurator is consumed only by copilotClientSupplier.
    return new BedrockClientProxyConfigurator(
            remoteRegistry,
            jwtSupplier,
            copilotBedrockClientConfiguration,
            featureToggleClient);
  }

  @Bean
  public CopilotBedrockClientConfiguration copilotBedrockClientConfiguration() {
    // Created once and injected into the proxy configurator, the configuration provider and the id
    // picker, so all three read the same instance.
    return new CopilotBedrockClientConfiguration();
  }

  @Bean
  public CopilotBedrockConfigurationProvider copilotBedrockConfigurationProvider(
      CopilotBedrockClientConfiguration copilotBedrockClientConfiguration
  ) {
    return new CopilotBedrockConfigurationProviderImpl(copilotBedrockClientConfiguration);
  }

  @Bean
  public MessagesModelValidator messagesModelValidator() {
    return new MessagesModelValidator();
  }

  @Bean
  public CopilotClientSupplier copilotClientSupplier(CopilotStreamingDataStore dataStore,
                                                     FeatureToggleClient featureToggleClient,
                                                     ProxyConfigurationData proxyConfigurationData,
                                                     MicrosoftAzureEncryptionService microsoftAzureEncryptionService,
                                                     CallLanguageModelRestClientFactory callLanguageModelRestClientFactory,
                                                     BedrockClientProxyConfigurator bedrockClientProxyConfigurator,
                                                     BedrockSubscriberAdapterSupplier bedrockSubscriberAdapterSupplier) {
    // The factory is asked for a rest client once, here, with a fixed identifier string. The
    // supplier therefore receives one rest client fixed at context startup rather than the factory
    // itself.
    return new CopilotClientSupplier(dataStore,
            featureToggleClient,
            proxyConfigurationData,
            microsoftAzureEncryptionService,
            callLanguageModelRestClientFactory.getCallLanguageModelRestClient("urn:not-configured"),
            bedrockClientProxyConfigurator,
            bedrockSubscriberAdapterSupplier);
  }

  @Bean
  public CopilotFactory copilotFactory(CopilotClientSupplier clientSupplier,
                                       FeatureToggleClient featureToggleClient,
                                       CopilotRegistry copilotRegistry,
                                       MessagesModelValidator messagesModelValidator,
                                       CopilotPromptFactoryProvider copilotPromptFactoryProvider) {
    // The prompt provider parameter carries no qualifier, so Spring resolves it to the @Primary
    // FreeMarker provider and not to the config-override one.
    return new CopilotFactoryImpl(clientSupplier,
        featureToggleClient,
        copilotRegistry,
        messagesModelValidator,
        copilotPromptFactoryProvider);
  }

  // @Primary makes this provider the one injected wherever a PromptTemplateProvider is requested
  // without a qualifier. The @Qualifier name lets the next bean ask for it explicitly.
  @Bean
  @Primary
  @Qualifier("primaryPromptTemplateProvider")
  public PromptTemplateProvider promptTemplateProvider() {
    return new FreeMarkerPromptTemplateProvider();
  }

  @Bean
  @Primary
  @Qualifier("primaryCopilotPromptFactoryProvider")
  public CopilotPromptFactoryProvider copilotPromptFactoryProvider(
      @Qualifier("primaryPromptTemplateProvider") PromptTemplateProvider promptTemplateProvider
  ) throws IOException {
    // An IOException thrown while building the factory propagates out of this bean method and
    // stops the context from starting.
    return new FreeMarkerCopilotPromptFactoryProvider(promptTemplateProvider);
  }

  // Same factory class as the primary one, but built over the template provider qualified
  // configOverridePromptTemplateProvider. Because it is not @Primary, it is injected only where
  // this qualifier is requested.
  @Bean
  @Qualifier("configOverrideCopilotPromptFactoryProvider")
  public CopilotPromptFactoryProvider configOverrideCopilotPromptFactoryProvider(
    @Qualifier("configOverridePromptTemplateProvider") PromptTemplateProvider promptTemplateProvider
  ) throws IOException {
    return new FreeMarkerCopilotPromptFactoryProvider(promptTemplateProvider);
  }

  @Bean
  RegionConfiguration processInsightsGenerationConfiguration() {
    // Registered under the RegionConfiguration return type with package-private visibility; Spring
    // still creates and manages it as a bean.
    return new ProcessInsightsGenerationConfiguration();
  }

  @Bean
  public GetSupportedCopilotModelFunction getSupportedCopilotModelFunction(CopilotClientSupplier supplier) {
    return new GetSupportedCopilotModelFunction(supplier);
  }

  @Bean
  public CleanUpCopilotStreamedDataFunction cleanUpCopilotStreamedDataFunction(CopilotStreamingDataStore dataStore) {
    return new CleanUpCopilotStreamedDataFunction(dataStore);
  }

  @Bean
  public GetCopilotStreamedDataFunction getCopilotStreamedData(CopilotStreamingDataStore dataStore) {
    return new GetCopilotStreamedDataFunction(dataStore);
  }

  @Bean
  public InvalidateCachedSupportedCopilotModelFunction invalidateCachedSupportedCopilotModelFunction() {
    return new InvalidateCachedSupportedCopilotModelFunction();
  }

  // The chunk parser bean is passed in here, and this supplier goes on to copilotClientSupplier.
  // Creation order follows these parameter dependencies, not the order of the methods in the file.
  @Bean
  public BedrockSubscriberAdapterSupplier bedrockSubscriberAdapterSupplier(MessagesChunkParser messagesChunkParser) {
    return new BedrockSubscriberAdapterSupplier(messagesChunkParser);
  }

  @Bean
  public MessagesChunkParser messagesChunkParser() {
    return new MessagesChunkParser();
  }

  @Bean
  public FunctionSupplier getCopilotProviderFunctions(
      GetCopilotStreamedDataFunction getCopilotStreamedData,
      GetSupportedCopilotModelFunction getSupportedCopilotModelFunction
  ) {
    // Only the streamed-data reader and the supported-model function are exposed through this
    // supplier. ImmutableMap's builder throws on duplicate keys, so the two FN_ID values must
    // differ or context startup fails.
    ImmutableMap<Id, Function> fns = ImmutableMap.<Id, Function>builder()
        .put(GetCopilotStreamedDataFunction.FN_ID, getCopilotStreamedData)
        .put(GetSupportedCopilotModelFunction.FN_ID, getSupportedCopilotModelFunction).build();
    return new FunctionSupplier(fns);
  }

  @Bean
  public CopilotIdPicker copilotIdPicker(CopilotRegistry copilotRegistry,
                                         CapabilityRegistry capabilityRegistry,
                                         CopilotBedrockClientConfiguration copilotBedrockClientConfiguration) {
    // Takes the copilot and capability registries plus the same shared Bedrock client
    // configuration instance used by the proxy configurator.
    return new CopilotIdPickerImpl(
            copilotRegistry,
            capabilityRegistry,
            copilotBedrockClientConfiguration);
  }
}
