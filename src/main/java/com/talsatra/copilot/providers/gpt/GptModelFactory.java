/*
 * Assembles a CopilotModel for one GPT model name by gathering its parts and handing them to the
 * CopilotModel builder. The client supplier provides the asynchronous client and either the
 * streaming or the plain synchronous client, chosen by the streaming flag fixed at construction.
 * The token counter, message validator and request transformer are created anew on each
 * createModel call. The model name drives both the token counter's encoding and the maximum token
 * count looked up in GptModels.
 */
package com.talsatra.copilot.providers.gpt;

import com.talsatra.copilot.providers.CopilotFactory;
import com.talsatra.copilot.providers.clients.AsyncCopilotClient;
import com.talsatra.copilot.providers.clients.CopilotClient;
import com.talsatra.copilot.providers.llms.CopilotModel;
import com.talsatra.copilot.providers.llms.CopilotModelFactory;
import com.talsatra.copilot.providers.shared.CopilotClientSupplier;
import com.talsatra.copilot.providers.token.CopilotTokenCounter;
import com.talsatra.copilot.providers.transform.ChatParticipantTransformer;
import com.talsatra.copilot.providers.transform.ConversationTransformer;
import com.talsatra.copilot.providers.transform.CopilotRequestTransformer;
import com.talsatra.copilot.providers.validation.CopilotMessageValidator;
import com.talsatra.copilot.registry.CopilotRegistry;

/**
 * GptModelFactory is the top level factory for GPT models. It builds the basic clients, validation logic,
 * and token counting logic for GPT models.
 */
public class GptModelFactory implements CopilotModelFactory<GptChatParticipant, GptCopilotSendRequest> {
    private final CopilotClientSupplier clientSupplier;
    private final String modelType;
    /**
     * Fixed per factory, so every model this factory creates uses the same kind of synchronous
     * client.
     */
    private final boolean isStreaming;
    private final CopilotRegistry copilotRegistry;
    private final CopilotFactory copilotFactory;


    public GptModelFactory(String modelType, boolean isStreaming,
                           CopilotClientSupplier clientSupplier, CopilotRegistry copilotRegistry, CopilotFactory copilotFactory) {
        this.clientSupplier = clientSupplier;
        this.modelType = modelType;
        this.isStreaming = isStreaming;
        this.copilotRegistry = copilotRegistry;
        this.copilotFactory = copilotFactory;
    }

    @Override
    public CopilotModel<GptChatParticipant, GptCopilotSendRequest> createModel() {
        AsyncCopilotClient<GptChatParticipant> asyncClient = getAsyncClient();
        CopilotClient<GptChatParticipant> client = getClient(isStreaming);
        CopilotTokenCounter tokenCounter = createTokenCounter(modelType);
        CopilotMessageValidator messageValidator = createMessageValidator();
        CopilotRequestTransformer<GptChatParticipant, GptCopilotSendRequest> transformer = createRequestTransformer();

        return new CopilotModel.Builder()
                .asyncClient(asyncClient)
                .client(client)
                .counter(tokenCounter)
                .maxToken(getMaxTokenForModel(modelType))
                .model(modelType)
                .transformer(transformer)
                .validator(messageValidator)
                .build();
    }

    private AsyncCopilotClient<GptChatParticipant> getAsyncClient() {
        return clientSupplier.getGptAsyncClient();
    }

    private CopilotClient<GptChatParticipant> getClient(boolean isStreaming) {
        // A true flag picks the streaming client; the asynchronous client from getAsyncClient is
        // supplied to the model either way.
        return isStreaming ? clientSupplier.getStreamingGptClient() : clientSupplier.getGptClient();
    }

    private CopilotTokenCounter createTokenCounter(String modelType) {
        return new GptTokenCounter(modelType);
    }

    private CopilotMessageValidator createMessageValidator() {
        return new GptMessageValidator();
    }

    private CopilotRequestTransformer<GptChatParticipant, GptCopilotSendRequest> createRequestTransformer() {
        // One participant transformer instance is shared by the conversation transformer and the
        // request transformer, so participants inside messages and the request's target are
        // converted the same way.
        ChatParticipantTransformer<GptChatParticipant> participantTransformer = new GptChatParticipantTransformer();
        ConversationTransformer<GptChatParticipant> conversationTransformer = new GptConversationTransformer(participantTransformer);
        return new GptRequestTransformer(conversationTransformer, participantTransformer);
    }

    /**
     * Looks the model up ignoring case: "GPT-4-32K" matches GPT4_32K and yields 32768. The name
     * must be one that GptModels lists, since fromString returns null for any other.
     */
    private int getMaxTokenForModel(String modelName) {
        GptModels specifiedModel = GptModels.fromString(modelName);
        return specifiedModel.getMaxTokenCount();
    }
}
