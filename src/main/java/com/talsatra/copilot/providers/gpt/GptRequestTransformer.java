/*
 * Converts a provider-neutral send request into a GptCopilotSendRequest for a given copilot. The
 * conversation goes through the conversation transformer and the target participant through the
 * participant transformer, and the builder combines both results with the copilot. No state is
 * kept between calls beyond the two injected transformers.
 */
package com.talsatra.copilot.providers.gpt;

import com.talsatra.copilot.consumer.bridge.CopilotSendRequest;
import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.consumer.models.Conversation;
import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.models.IConversation;
import com.talsatra.copilot.providers.transform.ChatParticipantTransformer;
import com.talsatra.copilot.providers.transform.ConversationTransformer;
import com.talsatra.copilot.providers.transform.CopilotRequestTransformer;

/**
 * This class exists to transform a genericRequest into a specific gpt request, transforming the conversation
 * and the target chat participant.
 */
public class GptRequestTransformer implements CopilotRequestTransformer<GptChatParticipant, GptCopilotSendRequest> {
    private final ConversationTransformer<GptChatParticipant> conversationTransformer;
    private final ChatParticipantTransformer<GptChatParticipant> participantTransformer;

    public GptRequestTransformer(ConversationTransformer<GptChatParticipant> conversationTransformer,
                                 ChatParticipantTransformer<GptChatParticipant> participantTransformer) {
        this.conversationTransformer = conversationTransformer;
        this.participantTransformer = participantTransformer;
    }

    @Override
    public GptCopilotSendRequest transform(CopilotSendRequest sendRequest, Copilot copilot) {
        Conversation conversation = sendRequest.getConversation();
        ChatParticipant to = sendRequest.getTo();

        // The whole conversation is converted first; the target participant is converted on its
        // own because the request holds it apart from the messages.
        IConversation<GptChatParticipant> transformedConversation = conversationTransformer.transformFromGeneric(conversation);
        GptChatParticipant transformedTo = participantTransformer.transform(to);

        return new GptCopilotSendRequest.Builder()
                .conversation(transformedConversation)
                .to(transformedTo)
                .copilot(copilot)
                .build();
    }
}
