/*
 * Sends a conversation to one copilot asynchronously. The completion is delivered to a data store
 * subscriber keyed by a freshly generated streaming id. activate checks for three arguments and a
 * dictionary context, converts the context and messages, and builds a request addressed to USER
 * with the copilot's audit config. It then creates the id, gets the subscriber for it, and passes
 * the request, subscriber and id to the bridge. The bridge's result is returned mapped together
 * with that same id, so the caller can match later output to this send.
 */
package com.talsatra.copilot;

import com.talsatra.copilot.consumer.bridge.AsyncCopilotSendResult;
import com.talsatra.copilot.consumer.bridge.CopilotRequestBridge;
import com.talsatra.copilot.consumer.bridge.CopilotSendRequest;
import com.talsatra.copilot.consumer.bridge.CopilotUuidToAuditConfigMapper;
import com.talsatra.copilot.consumer.dataStore.DataStoreAsyncCompletionSubscriber;
import com.talsatra.copilot.consumer.dataStore.DataStoreAsyncCompletionSubscriberFactory;
import com.talsatra.copilot.consumer.models.ChatMessage;
import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.consumer.models.Conversation;
import com.talsatra.copilot.consumer.models.GenericConversation;
import com.appiancorp.core.data.Dictionary;
import com.appiancorp.core.data.Variant;
import com.appiancorp.core.expr.exceptions.ParameterCountException;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.core.expr.reaction.ReactionFunction;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reaction "send-async-copilot-completion" taking (copilotUuid, messages, conversationContext).
 * The completion is delivered to a data store subscriber under a generated streaming id.
 */
public class SendAsyncCopilotCompletionFunction implements ReactionFunction {
    private final CopilotRequestBridge handler;
    /**
     * Supplies the subscriber that receives completion output for a given streaming id.
     */
    private final DataStoreAsyncCompletionSubscriberFactory subscriberFactory;
    private final CopilotUuidToAuditConfigMapper copilotUuidToAuditConfigMapper;
    private static final Logger LOG = LoggerFactory.getLogger(SendAsyncCopilotCompletionFunction.class);

    public SendAsyncCopilotCompletionFunction(
        CopilotRequestBridge handler,
        DataStoreAsyncCompletionSubscriberFactory subscriberFactory,
        CopilotUuidToAuditConfigMapper copilotUuidToAuditConfigMapper
    ) {
        this.handler = handler;
        this.subscriberFactory = subscriberFactory;
        this.copilotUuidToAuditConfigMapper = copilotUuidToAuditConfigMapper;
    }

    @Override
    public String getKey() { return "send-async-copilot-completion"; }

    @Override
    public Value activate(Value[] args) {
        ParameterCountException.check(args, 3, 3);

        // Get the uuid of the copilot we're going to send the messages to
        Value copilotUuid = args[0];

        // Read in the messages
        Value messagesValue = args[1];

        // Read in the conversation context
        Value conversationContextValue = args[2];
        Type contentType = conversationContextValue.getRuntimeValue().getType();
        // A non-dictionary context throws IllegalArgumentException before any id or subscriber is
        // created.
        if (!Type.DICTIONARY.equals(contentType)) {
            throw new IllegalArgumentException("The third argument to " + getKey() + " must be a Dictionary");
        }
        Dictionary conversationContextDict = (Dictionary) conversationContextValue.getValue();
        Map<String, String> conversationContext = convertContextToMap(conversationContextDict);
        Conversation conversation = buildConversation(messagesValue, conversationContext);
        // The request is addressed to USER, and its audit config is fetched by the copilot uuid
        // string, the same as in the legacy asynchronous reaction.
        CopilotSendRequest request = new CopilotSendRequest.Builder()
            .conversation(conversation)
            .copilot(copilotUuid.toString())
            .to(ChatParticipant.USER)
            .audit(copilotUuidToAuditConfigMapper.getAuditConfig(copilotUuid.toString()))
            .build();

        // Only the send phase is inside the try. Argument and conversion errors above propagate
        // without being logged by this reaction.
        try {
            // Each call gets a new random id. The same string is used for the subscriber, the
            // bridge call and the returned value, and they must match for the result to be found.
            String streamingId = UUID.randomUUID().toString();
            DataStoreAsyncCompletionSubscriber asyncCompletionSubscriber = subscriberFactory.getSubscriber(streamingId);
            // the streaming id identifies the subscriber that receives the completion chunks
            AsyncCopilotSendResult responseMessage = handler.sendAsyncCopilotCompletionRequest(
                request,
                asyncCompletionSubscriber,
                streamingId
            );
            return AsyncCopilotSendResultMapper.toValue(responseMessage, streamingId);
        } catch (Throwable t) {
            // Any throwable, including errors, is logged with the reaction key and rethrown
            // unchanged, so callers still see the original failure.
            LOG.error("Error invoking " + getKey() + " reaction", t);
            throw t;
        }
    }


    private Conversation buildConversation(Value messagesValue, Map<String, String> conversationContext) {
        // The messages argument must be an array of records, each with role and content fields.
        // The string forms of those fields become the sender and the text.
        com.appiancorp.core.data.Record[] messages = (com.appiancorp.core.data.Record[]) messagesValue.getValue();
        List<ChatMessage> chatMessages = Arrays.stream(messages)
            .map(message ->
                new ChatMessage.Builder()
                    .from(ChatParticipant.fromString(message.getValue("role").toString()))
                    .text(message.getValue("content").toString()).build())
            .collect(Collectors.toList());
        return new GenericConversation(chatMessages, conversationContext);
    }

    /**
     * Context values are reduced to strings, so structured values reach the conversation only in
     * their string form.
     */
    private Map<String, String> convertContextToMap(Dictionary conversationContext) {
        Map<String, String> results = new HashMap<>();
        for (Map.Entry<String, Variant> entry : conversationContext.entrySet()) {
            results.put(entry.getKey(), entry.getValue().toString());
        }
        return results;
    }
}
