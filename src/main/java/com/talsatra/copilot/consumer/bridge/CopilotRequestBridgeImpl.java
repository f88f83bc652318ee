/*
 * Sends chat completion requests to a copilot. Each path looks up the CopilotDto by id in the
 * registry and builds a Copilot with the factory, passing a streaming flag. It then transforms the
 * request with the model's transformer and sends it through the model's client. For models listed
 * in LegacyModel, and only when the conversation context is non-empty, the synchronous and legacy
 * async paths first insert a generated system message into the caller's message list. Every send
 * path ends in the private audit helper: from a finally block, from a subscriber wrapper's
 * completion callback, or from a client callback.
 */
package com.talsatra.copilot.consumer.bridge;

import com.talsatra.aiservices.audit.AiAuditor;
import com.talsatra.copilot.LegacyModel;
import com.talsatra.copilot.consumer.bridge.async.CopilotAsyncCompletionSubscriber;
import com.talsatra.copilot.consumer.capability.BedrockModelType;
import com.talsatra.copilot.consumer.capability.ModelCapabilities;
import com.talsatra.copilot.consumer.capability.ModelCapabilitySupport;
import com.talsatra.copilot.consumer.models.ChatMessage;
import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.CopilotDto;
import com.talsatra.copilot.providers.CopilotFactory;
import com.talsatra.copilot.providers.clients.AsyncCopilotClient;
import com.talsatra.copilot.providers.clients.CopilotClient;
import com.talsatra.copilot.providers.clients.LegacyAsyncCopilotClient;
import com.talsatra.copilot.providers.error.CopilotPromptException;
import com.talsatra.copilot.providers.prompt.CopilotPromptFactoryProvider;
import com.talsatra.copilot.providers.transform.CopilotRequestTransformer;
import com.talsatra.copilot.registry.CopilotRegistry;

import java.util.Map;

import software.amazon.awssdk.regions.Region;

/**
 * Bridge implementation that handles sending requests to a Copilot.
 * It is driven from the {@link CopilotRegistry} to get the {@link CopilotDto} associated to the send request,
 * then builds the {@link Copilot} model using a {@link CopilotFactory}.
 * The internal {@link Copilot#getModel()} is then used to build the request with its {@link CopilotRequestTransformer}.
 * The request and response may be optionally be configured for auditing via {@link CopilotSendRequest#getAuditConfig()}.
 */
public class CopilotRequestBridgeImpl implements CopilotRequestBridge {

    /**
     * These fields are final and set once by the constructor. Every request uses the same
     * instances, and the bridge keeps no per-request state of its own.
     */
    private final CopilotRegistry registry;
    private final CopilotFactory factory;
    private final CopilotPromptFactoryProvider copilotPromptFactoryProvider;
    private final ModelCapabilitySupport modelCapabilitySupport;
    private final AiAuditor aiAuditor;

    /**
     * Constructor
     * @param registry internal registry of copilots used to lookup the {@link CopilotDto}
     * @param factory to create the {@link Copilot} from {@link CopilotDto}
     * @param copilotPromptFactoryProvider manages the creation of prompts for copilot which will be used by {@link Copilot} internally
     * @param modelCapabilitySupport service used for model capability checks
     * @param aiAuditor service used to audit the requests/responses
     */
    public CopilotRequestBridgeImpl(
            CopilotRegistry registry,
            CopilotFactory factory,
            CopilotPromptFactoryProvider copilotPromptFactoryProvider,
            ModelCapabilitySupport modelCapabilitySupport,
            AiAuditor aiAuditor
    ) {
        this.registry = registry;
        this.factory = factory;
        this.copilotPromptFactoryProvider = copilotPromptFactoryProvider;
        this.modelCapabilitySupport = modelCapabilitySupport;
        this.aiAuditor = aiAuditor;
    }

    @Override
    public CopilotSendResult sendCopilotCompletionRequest(CopilotSendRequest sendRequest) {
        // The result stays null if any step below throws. In that case the finally block audits
        // the input with a null response.
        CopilotSendResult responseMessage = null;
        try {

            CopilotDto copilotDto = registry.fromId(sendRequest.getCopilotId());
            // The false flag is the non-streaming build. Both async methods pass true instead.
            Copilot copilot = factory.build(copilotDto, false, copilotPromptFactoryProvider);
            // isEmpty is called on the context directly, so getContext must not return null here.
            Map<String, String> conversationContext = sendRequest.getConversation().getContext();
            // A system prompt is inserted only for models listed in LegacyModel and only
            // when the conversation context is non-empty.
            if (!conversationContext.isEmpty() && LegacyModel.isLegacy(copilot.getModel().toString())) {
                String systemPrompt;
                try {
                    // A checked CopilotPromptException is rethrown unchecked. The finally block
                    // still audits, with a null response.
                    systemPrompt = copilot.getPromptFactory().generatePrompt(conversationContext);
                } catch (CopilotPromptException e) {
                    throw new RuntimeException(e);
                }
                ChatMessage systemMessage = new ChatMessage.Builder().from(ChatParticipant.SYSTEM).to(sendRequest.getTo()).text(systemPrompt).build();

                // The system message goes just before the last message. For example, with [u1, a1,
                // u2] (size 3) it is added at index 2, giving [u1, a1, SYS, u2]. An empty list
                // gets it as its only element. The caller's list is changed in place, so it must
                // be mutable, and sending the same request twice inserts two system messages.
                if (sendRequest.getConversation().getMessages().size() >= 1) {
                    sendRequest.getConversation().getMessages().add(sendRequest.getConversation().getMessages().size() - 1, systemMessage);
                } else {
                    sendRequest.getConversation().getMessages().add(systemMessage);
                }
            }


            CopilotClient client = copilot.getModel().getClient();
            CopilotRequestTransformer requestTransformer = copilot.getModel().getTransformer();


            // The transform runs after the insertion, so the system message is part of the
            // outgoing request.
            responseMessage = client.sendChatCompletionRequest(requestTransformer.transform(sendRequest, copilot));
            return responseMessage;
        } finally {
            // The audit runs on success and on failure alike. If audit itself throws here, that
            // exception replaces any exception already in flight from the try block.
            audit(sendRequest, responseMessage == null ? null : responseMessage.getChatMessage());
        }
    }

    @Override
    public AsyncCopilotSendResult sendAsyncCopilotCompletionRequest(
        CopilotSendRequest sendRequest,
        CopilotAsyncCompletionSubscriber subscriber,
        String streamingId
    ) {
        CopilotDto copilotDto = registry.fromId(sendRequest.getCopilotId());
        // The true flag builds the streaming variant, whose model supplies the async client used
        // below.
        Copilot copilot = factory.build(copilotDto, true, copilotPromptFactoryProvider);
        AsyncCopilotClient client = copilot.getModel().getAsyncClient();
        CopilotRequestTransformer requestTransformer = copilot.getModel().getTransformer();

        // Without an audit config the caller's subscriber is passed to the client unwrapped. With
        // one, the wrapper forwards every event and also collects the text chunks. When the stream
        // completes, it audits a ChatMessage built from those chunks and the sender taken from the
        // metadata event. No audit happens on onError.
        if (sendRequest.getAuditConfig() != null) {
            subscriber = new CopilotAsyncCompletionSubscriberWrapper(subscriber, msg -> audit(sendRequest, msg));
        }
        // This call does not wait for the stream. Auditing happens later, when the wrapped
        // subscriber receives onComplete.
        return client.sendChatCompletionRequest(requestTransformer.transform(sendRequest, copilot), subscriber, streamingId);
    }

    @Override
    @Deprecated
    public String legacyAsyncSendCopilotCompletionRequest(CopilotSendRequest sendRequest) {
        CopilotDto copilotDto = registry.fromId(sendRequest.getCopilotId());
        Copilot copilot = factory.build(copilotDto, true, copilotPromptFactoryProvider);
        Map<String, String> conversationContext = sendRequest.getConversation().getContext();
        // This is the same system-prompt insertion as the synchronous path: before the last
        // message, or as the only message when the list is empty.
        if (!conversationContext.isEmpty() && LegacyModel.isLegacy(copilot.getModel().toString())) {
            String systemPrompt;
            try {
                systemPrompt = copilot.getPromptFactory().generatePrompt(conversationContext);
            } catch (CopilotPromptException e) {
                throw new RuntimeException(e);
            }
            ChatMessage systemMessage = new ChatMessage.Builder().from(ChatParticipant.SYSTEM).to(sendRequest.getTo()).text(systemPrompt).build();
            if (sendRequest.getConversation().getMessages().size() >= 1) {
                sendRequest.getConversation().getMessages().add(sendRequest.getConversation().getMessages().size() - 1, systemMessage);
            } else {
                sendRequest.getConversation().getMessages().add(systemMessage);
            }
        }
        CopilotClient client = copilot.getModel().getClient();
        // Only clients that implement LegacyAsyncCopilotClient support this path. For any other
        // client the method throws UnsupportedOperationException after the system message has
        // already been inserted into the conversation.
        if (client instanceof LegacyAsyncCopilotClient<?> legacyAsyncCopilotClient) {
            CopilotRequestTransformer requestTransformer = copilot.getModel().getTransformer();
            // The client's String result is returned to the caller. The callback audits the
            // response whenever the client invokes it.
            return legacyAsyncCopilotClient.legacySendAsyncChatCompletionRequest(
                    requestTransformer.transform(sendRequest, copilot),
                    response -> audit(sendRequest, response)
            );
        }
        throw new UnsupportedOperationException("Legacy async completion is only supported for GPT and Claude providers");
    }

    @Override
    public boolean isSupported(String copilotId, Region awsRegion, ModelCapabilities modelCapabilities) {
        // The registry lookup sits outside the try, so exceptions from it reach the caller instead
        // of producing false.
        CopilotDto copilotDto = registry.fromId(copilotId);
        try {
            // A model type that BedrockModelType cannot map raises IllegalArgumentException, which
            // makes the copilot count as unsupported. An IllegalArgumentException from the
            // capability check itself is also turned into false.
            BedrockModelType modelType = BedrockModelType.fromModelId(copilotDto.getModelType());
            return modelCapabilitySupport.isSupported(modelType, awsRegion, modelCapabilities);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private void audit(CopilotSendRequest sendRequest, ChatMessage response) {
        // Without an audit config the call does nothing. The input is read from the conversation
        // at audit time, so for legacy models it includes the inserted system message. The
        // response may be null when the synchronous send failed.
        AuditConfig audit = sendRequest.getAuditConfig();
        if (audit != null) {
            aiAuditor.auditExecution(
                    audit.getFeature(),
                    audit.getObjectUuid(),
                    audit.getInput(sendRequest.getConversation()),
                    audit.getOutput(response)
            );
        }
    }
}
