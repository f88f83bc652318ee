/*
 * Runs a conversation through several copilots in sequence and returns the last copilot's result.
 * activate checks for three arguments and a dictionary context. It converts the messages into a
 * conversation addressed to SYSTEM and sends it synchronously to the first uuid. Each later uuid
 * gets a new one-message conversation whose user message is the previous response's text. All of
 * these conversations share the same context map, and each result replaces the running one. No
 * request built here carries an audit config.
 */
package com.talsatra.copilot;

import com.talsatra.copilot.consumer.bridge.CopilotRequestBridge;
import com.talsatra.copilot.consumer.bridge.CopilotSendRequest;
import com.talsatra.copilot.consumer.bridge.CopilotSendResult;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Reaction "send-chained-copilot-completion" taking (copilotUuids, messages, conversationContext).
 * Each copilot after the first receives the previous copilot's response as a user message.
 */
public class SendChainedCopilotCompletionFunction implements ReactionFunction {
    private final CopilotRequestBridge handler;

    public SendChainedCopilotCompletionFunction(CopilotRequestBridge handler) {
        this.handler = handler;
    }

    @Override
    public String getKey() { return "send-chained-copilot-completion"; }

    @Override
    public Value activate(Value[] args) {
        ParameterCountException.check(args, 3, 3);

        // Get the uuids of the copilots the messages are sent through, in order
        List<String> copilotUuids = new ArrayList<>(Arrays.asList((String[]) args[0].getValue()));

        // Read in the messages
        Value messagesValue = args[1];

        // Read in the conversation context
        Value conversationContextValue = args[2];
        Type contentType = conversationContextValue.getRuntimeValue().getType();
        if (!Type.DICTIONARY.equals(contentType)) {
            throw new IllegalArgumentException("The third argument to " + getKey() + " must be a Dictionary");
        }
        Dictionary conversationContextDict = (Dictionary) conversationContextValue.getValue();
        Map<String, String> conversationContext = convertContextToMap(conversationContextDict);
        Conversation conversation = buildConversation(messagesValue, conversationContext);

        // Removing the first uuid leaves only the chained ones for the loop, and an empty list
        // makes remove(0) throw IndexOutOfBoundsException. Example: for [a, b, c], the original
        // messages go to a, then a's reply goes to b, then b's reply goes to c, and c's result is
        // returned.
        String copilotUuid = copilotUuids.remove(0);
        CopilotSendRequest initialRequest = new CopilotSendRequest.Builder()
            .conversation(conversation)
            .copilot(copilotUuid)
            .to(ChatParticipant.SYSTEM)
            .build();
        // The first request is addressed to SYSTEM, while each chained request below is addressed
        // to USER.
        CopilotSendResult sendResult = handler.sendCopilotCompletionRequest(initialRequest);

        // With a single uuid the loop body never runs, and the first result is returned directly.
        for (String chainedUuid: copilotUuids) {
            // Only the previous response text is carried forward. The original messages and
            // earlier replies are not part of any chained request.
            List<Map<String, String>> chainedMessages = new ArrayList<>();
            Map<String, String> chainedUserMap = new HashMap<>();
            // The message is built as a role/content map so that buildChainedConversation can
            // convert it like an incoming message record.
            chainedUserMap.put("role", "user");
            chainedUserMap.put("content", sendResult.getChatMessage().getText());
            chainedMessages.add(chainedUserMap);
            Conversation chainedConversation = buildChainedConversation(chainedMessages, conversationContext);
            CopilotSendRequest chainedRequest = new CopilotSendRequest.Builder()
                    .conversation(chainedConversation)
                    .copilot(chainedUuid)
                    .to(ChatParticipant.USER)
                    .build();

            sendResult = handler.sendCopilotCompletionRequest(chainedRequest);
        }


        return CopilotSendResultMapper.toValue(sendResult);
    }

    /**
     * Unlike the single-copilot reactions, this conversion addresses every message to SYSTEM.
     */
    private Conversation buildConversation(Value messagesValue, Map<String, String> conversationContext) {
        com.appiancorp.core.data.Record[] messages = (com.appiancorp.core.data.Record[]) messagesValue.getValue();
        List<ChatMessage> chatMessages = Arrays.stream(messages)
                .map(message ->
                        new ChatMessage.Builder()
                                .from(ChatParticipant.fromString(message.getValue("role").toString()))
                                .to(ChatParticipant.SYSTEM)
                                .text(message.getValue("content").toString()).build())
                .collect(Collectors.toList());
        return new GenericConversation(chatMessages, conversationContext);

    }

    /**
     * Does the same conversion as buildConversation, but reads plain string maps. It is used only
     * for the one-message conversations built in the chaining loop.
     */
    private Conversation buildChainedConversation(List<Map<String, String>> messages, Map<String, String> conversationContext) {
        List<ChatMessage> chatMessages = messages.stream()
                .map(message ->
                        new ChatMessage.Builder()
                            .from(ChatParticipant.fromString(message.get("role")))
                            .to(ChatParticipant.SYSTEM)
                            .text(message.get("content")).build())
                .collect(Collectors.toList());
        return new GenericConversation(chatMessages, conversationContext);
    }

    /**
     * Each context value becomes its string form. The resulting map is reused unchanged for the
     * initial request and for every chained request.
     */
    private Map<String, String> convertContextToMap(Dictionary conversationContext) {
        Map<String, String> results = new HashMap<>();
        for (Map.Entry<String, Variant> entry : conversationContext.entrySet()) {
            results.put(entry.getKey(), entry.getValue().toString());
        }
        return results;
    }
}
