/*
 * Registers the copilot expression functions as Spring beans and gathers most of them into one
 * FunctionSupplier keyed by each function's Id. Each bean method receives its collaborators as
 * parameters, which Spring resolves by type, so a function's dependencies are set by its
 * constructor signature here. getCopilotSailFunctions takes eleven of these beans as parameters
 * and adds two functions it builds itself, giving thirteen map entries. The four
 * completion-sending functions are beans only and get no map entry. Within this class, the
 * PDF-to-interface configuration bean is consumed only by the feature-check bean.
 */
package com.talsatra.copilot;

import com.talsatra.aiservices.audit.AiAuditor;
import com.talsatra.copilot.claude.ExtractXmlTextFunction;
import com.talsatra.copilot.consumer.bridge.CopilotRequestBridge;
import com.talsatra.copilot.consumer.bridge.CopilotUuidToAuditConfigMapper;
import com.talsatra.copilot.consumer.dataStore.DataStoreAsyncCompletionSubscriberFactory;
import com.talsatra.copilot.dfi.IsDfiChosenRegionSupportedFunction;
import com.talsatra.copilot.iconRecommendation.FontAwesomeIconRecommendationFunction;
import com.talsatra.copilot.pdfToInterface.AuditPdfToInterfaceUsageFunction;
import com.talsatra.copilot.pdfToInterface.ExtractPdfContentFunction;
import com.talsatra.copilot.pdfToInterface.IsPdfToInterfaceFeatureEnabled;
import com.talsatra.copilot.pdfToInterface.PdfToInterfaceConfiguration;
import com.talsatra.copilot.providers.CopilotFactory;
import com.talsatra.copilot.providers.shared.CopilotBedrockClientConfiguration;
import com.talsatra.copilot.registry.CopilotRegistry;
import com.appiancorp.common.config.LegacyServiceProvider;
import com.appiancorp.content.ExtendedContentService;
import com.appiancorp.core.expr.Id;
import com.appiancorp.core.expr.fn.Function;
import com.appiancorp.core.expr.fn.FunctionSupplier;
import com.appiancorp.features.FeatureToggleClient;
import com.appiancorp.object.remote.RemoteRegistry;
import com.appiancorp.object.remote.aiskill.AiSkillServicesSupportChecker;
import com.appiancorp.object.remote.aiskill.AiSkillSpringConfig;
import com.appiancorp.security.auth.SpringSecurityContext;
import com.google.common.collect.ImmutableMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Pulls in AiSkillSpringConfig so its beans are part of this context alongside the functions
 * defined below.
 */
@Import(AiSkillSpringConfig.class)
@Configuration
public class CopilotSailFunctionSpringConfig {

    /**
     * Field injection of the request bridge. Each bean method below that needs a bridge declares
     * its own copilotRequestBridge parameter, which shadows this field inside that method, so each
     * function receives the argument Spring passes to the method.
     */
    @Autowired
    CopilotRequestBridge copilotRequestBridge;

    /**
     * The registry and factory fields follow the same pattern as the bridge: the same-named
     * parameters of the bean methods shadow them within those methods.
     */
    @Autowired
    CopilotRegistry copilotRegistry;

    @Autowired
    CopilotFactory copilotFactory;

    /**
     * The only bean method here with a subscriberFactory parameter is
     * sendAsyncCopilotCompletionFunction, and inside it that parameter shadows this field.
     */
    @Autowired
    DataStoreAsyncCompletionSubscriberFactory subscriberFactory;

    /**
     * Spring resolves the checker parameter by type. The instance returned here is the same one
     * that getCopilotSailFunctions receives and maps under the areAiSkillServicesSupported Id.
     */
    @Bean
    public AreAiSkillServicesSupportedFunction areAiSkillServicesSupportedFunction(AiSkillServicesSupportChecker aiSkillServicesSupportChecker) {
        return new AreAiSkillServicesSupportedFunction(aiSkillServicesSupportChecker);
    }

    /**
     * Created with no arguments. As a singleton bean it is the same instance that
     * isPdfToInterfaceFeatureEnabled below receives.
     */
    @Bean
    public PdfToInterfaceConfiguration pdfToInterfaceConfiguration() {
        return new PdfToInterfaceConfiguration();
    }

    /**
     * The feature check depends on the request bridge, the feature toggle client and the
     * PDF-to-interface configuration, all injected by Spring.
     */
    @Bean
    public IsPdfToInterfaceFeatureEnabled isPdfToInterfaceFeatureEnabled(
            CopilotRequestBridge copilotRequestBridge,
            FeatureToggleClient featureToggleClient,
            PdfToInterfaceConfiguration pdfToInterfaceConfiguration) {
        return new IsPdfToInterfaceFeatureEnabled(copilotRequestBridge, featureToggleClient, pdfToInterfaceConfiguration);
    }

    /**
     * Built from the Bedrock client configuration, the remote registry, the request bridge and the
     * toggle client.
     */
    @Bean
    public IsDfiChosenRegionSupportedFunction isDfiChosenRegionSupportedFunction(
            CopilotBedrockClientConfiguration copilotBedrockClientConfiguration,
            RemoteRegistry remoteRegistry,
            CopilotRequestBridge copilotRequestBridge,
            FeatureToggleClient featureToggleClient) {
        return new IsDfiChosenRegionSupportedFunction(
                copilotBedrockClientConfiguration,
                remoteRegistry,
                copilotRequestBridge,
                featureToggleClient);
    }

    /**
     * Defined only as a bean. It is not one of the entries in the map built by
     * getCopilotSailFunctions.
     */
    @Bean
    public SendAsyncCopilotCompletionFunction sendAsyncCopilotCompletionFunction(CopilotRequestBridge copilotRequestBridge,
                                                                                 DataStoreAsyncCompletionSubscriberFactory subscriberFactory,
                                                                                 CopilotUuidToAuditConfigMapper copilotUuidToAuditConfigMapper) {
        return new SendAsyncCopilotCompletionFunction(copilotRequestBridge, subscriberFactory, copilotUuidToAuditConfigMapper);
    }

    /**
     * Like sendAsyncCopilotCompletionFunction, this bean and the legacy and chained completion
     * beans below have no entry in the supplier map. Each needs only the bridge, except the legacy
     * one, which also takes the UUID-to-audit-config mapper but, unlike the non-legacy async bean,
     * no subscriber factory.
     */
    @Bean
    public SendCopilotCompletionFunction sendCopilotCompletionFunction(CopilotRequestBridge copilotRequestBridge) {
        return new SendCopilotCompletionFunction(copilotRequestBridge);
    }

    /**
     * getCopilotSailFunctions receives this bean through a parameter named iconRecommendation.
     * Matching is by type, so that parameter name does not have to match this method name.
     */
    @Bean
    public FontAwesomeIconRecommendationFunction iconRecommendationFunction(CopilotRequestBridge copilotRequestBridge) {
        return new FontAwesomeIconRecommendationFunction(copilotRequestBridge);
    }
    @Bean
    public LegacySendAsyncCopilotCompletionFunction legacySendAsyncCopilotCompletionFunction(CopilotRequestBridge copilotRequestBridge,
                                                                                             CopilotUuidToAuditConfigMapper copilotUuidToAuditConfigMapper) {
        return new LegacySendAsyncCopilotCompletionFunction(copilotRequestBridge, copilotUuidToAuditConfigMapper);
    }

    @Bean
    public SendChainedCopilotCompletionFunction sendChainedCopilotCompletionFunction(CopilotRequestBridge copilotRequestBridge) {
        return new SendChainedCopilotCompletionFunction(copilotRequestBridge);
    }

    /**
     * This function and the token-count, max-token and system-prompt functions below all take the
     * same registry and factory pair.
     */
    @Bean
    public CopilotValidateMessageFunction copilotValidateMessageFunction(CopilotRegistry copilotRegistry, CopilotFactory copilotFactory) {
        return new CopilotValidateMessageFunction(copilotRegistry, copilotFactory);
    }

    @Bean
    public GetCopilotTokenCountFunction getCopilotTokenCountFunction(CopilotRegistry copilotRegistry,
                                                                     CopilotFactory copilotFactory) {
        return new GetCopilotTokenCountFunction(copilotRegistry, copilotFactory);
    }

    /**
     * Needs the SpringSecurityContext and LegacyServiceProvider beans when it is created. If the
     * admin lookup throws, this bean cannot be built, and neither can the supplier that depends on
     * it.
     */
    @Bean
    public ExtractPdfContentFunction extractPdfContentFunction(SpringSecurityContext springSecurityContext, LegacyServiceProvider legacyServiceProvider) {
        // The content service is looked up under runAsAdmin once, when the bean is created. The
        // function then keeps that one instance for every call.
        ExtendedContentService extendedContentService = springSecurityContext.runAsAdmin(legacyServiceProvider::getExtendedContentService);
        return new ExtractPdfContentFunction(extendedContentService);
    }

    @Bean
    public GetCopilotMaxTokenCountForModelFunction getCopilotMaxTokenCountForModelFunction(CopilotRegistry copilotRegistry,
                                                                                           CopilotFactory copilotFactory) {
        return new GetCopilotMaxTokenCountForModelFunction(copilotRegistry, copilotFactory);
    }

    /**
     * The method name says Counter where the class name says Count, so the bean's default name is
     * getCopilotTokenCounterForSystemPromptFunction. The supplier parameter uses that same
     * spelling.
     */
    @Bean
    public GetCopilotTokenCountForSystemPromptFunction getCopilotTokenCounterForSystemPromptFunction(CopilotRegistry copilotRegistry, CopilotFactory copilotFactory) {
        return new GetCopilotTokenCountForSystemPromptFunction(copilotRegistry, copilotFactory);
    }

    @Bean
    public GetCopilotSystemPromptFunction getCopilotSystemPromptFunction(CopilotRegistry copilotRegistry, CopilotFactory copilotFactory) {
        return new GetCopilotSystemPromptFunction(copilotRegistry, copilotFactory);
    }

    /**
     * Needs only the AiAuditor bean. Unlike the other two PDF-to-interface beans here, it takes no
     * bridge and no toggle client.
     */
    @Bean
    public AuditPdfToInterfaceUsageFunction auditPdfToInterfaceUsageFunction(AiAuditor aiAuditor) {
        return new AuditPdfToInterfaceUsageFunction(aiAuditor);
    }
    /**
     * Gathers the sys functions exposed by this config into a single FunctionSupplier. Adding a
     * function to expressions means adding both a parameter and a map entry here.
     */
    @Bean
    public FunctionSupplier
    getCopilotSailFunctions(
        CopilotValidateMessageFunction copilotValidateMessageFunction,
        ExtractPdfContentFunction extractPdfContentFunction,
        GetCopilotMaxTokenCountForModelFunction getCopilotMaxTokenCountForModelFunction,
        GetCopilotTokenCountFunction getCopilotTokenCountFunction,
        GetCopilotTokenCountForSystemPromptFunction getCopilotTokenCounterForSystemPromptFunction,
        GetCopilotSystemPromptFunction getCopilotSystemPromptFunction,
        AreAiSkillServicesSupportedFunction areAiSkillServicesSupportedFunction,
        IsPdfToInterfaceFeatureEnabled isPdfToInterfaceFeatureEnabled,
        IsDfiChosenRegionSupportedFunction isDfiChosenRegionSupportedFunction,
        AuditPdfToInterfaceUsageFunction auditPdfToInterfaceUsageFunction,
        FontAwesomeIconRecommendationFunction iconRecommendation

    ) {

        // ImmutableMap.Builder.build() throws on duplicate keys, so two functions sharing an FN_ID
        // would stop the context from starting. Entries keep their insertion order.
        final ImmutableMap<Id, Function> fns = new ImmutableMap.Builder<Id, Function>()
            .put(CopilotValidateMessageFunction.FN_ID, copilotValidateMessageFunction)
            .put(ExtractPdfContentFunction.FN_ID, extractPdfContentFunction)
            .put(ExtractXmlTextFunction.FN_ID, new ExtractXmlTextFunction())
            .put(GetCopilotMaxTokenCountForModelFunction.FN_ID, getCopilotMaxTokenCountForModelFunction)
            .put(GetCopilotTokenCountFunction.FN_ID, getCopilotTokenCountFunction)
            .put(GetCopilotTokenCountForSystemPromptFunction.FN_ID, getCopilotTokenCounterForSystemPromptFunction)
            .put(GetCopilotSystemPromptFunction.FN_ID, getCopilotSystemPromptFunction)
            .put(GetSyntacticallyCorrectExpressionFunction.FN_ID, new GetSyntacticallyCorrectExpressionFunction())
            .put(AreAiSkillServicesSupportedFunction.FN_ID, areAiSkillServicesSupportedFunction)
            .put(IsPdfToInterfaceFeatureEnabled.FN_ID, isPdfToInterfaceFeatureEnabled)
            .put(IsDfiChosenRegionSupportedFunction.FN_ID, isDfiChosenRegionSupportedFunction)
            .put(AuditPdfToInterfaceUsageFunction.FN_ID, auditPdfToInterfaceUsageFunction)
            .put(FontAwesomeIconRecommendationFunction.FN_ID, iconRecommendation)
            .build();

        // The supplier wraps the immutable map built above, so the set of functions it exposes is
        // fixed once the context starts. ExtractXmlTextFunction and
        // GetSyntacticallyCorrectExpressionFunction are created with their no-argument
        // constructors directly in the builder rather than as beans, so they get no injected
        // dependencies.
        return new FunctionSupplier(fns);
    }

}
