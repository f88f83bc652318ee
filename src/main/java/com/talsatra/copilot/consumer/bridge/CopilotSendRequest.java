/*
 * Immutable parameters for one copilot completion request: the conversation, the copilot id, the
 * recipient participant and the audit settings. Values are set on the nested Builder and copied
 * into final fields when build() calls the constructor, and any value never set stays null.
 */
package com.talsatra.copilot.consumer.bridge;

import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.consumer.models.Conversation;

/**
 * Encapsulates all the parameters for an outgoing request to the Copilot service.
 */
public class CopilotSendRequest {

    private final Conversation conversation;
    private final String copilotId;

    private final ChatParticipant to;

    /**
     * Information relative to the audit of the processing of this copilot request.
     */
    private final AuditConfig auditConfig;

    /**
     * Copies the builder's current values, so later calls on the same builder don't change this
     * request, and one builder can build several requests.
     */
    public CopilotSendRequest(Builder builder) {
        this.conversation = builder.conversation;
        this.copilotId = builder.copilotId;
        this.to = builder.to;
        this.auditConfig = builder.auditConfig;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public String getCopilotId() {
        return copilotId;
    }

    public ChatParticipant getTo() {
        return to;
    }

    public AuditConfig getAuditConfig() {
        return auditConfig;
    }


    public static class Builder {

        private String copilotId;
        private Conversation conversation;
        private ChatParticipant to;
        private AuditConfig auditConfig;

        /**
         * Stores the argument as the id that getCopilotId() later returns.
         */
        public Builder copilot(String copilot) {
            copilotId = copilot;
            return this;
        }

        public Builder conversation(Conversation conversation) {
            this.conversation = conversation;
            return this;
        }

        public Builder to(ChatParticipant to) {
            this.to = to;
            return this;
        }

        /**
         * A null config is kept as is; CopilotUuidToAuditConfigMapper returns null for copilots
         * that should not be audit logged.
         */
        public Builder audit(AuditConfig auditConfig) {
            this.auditConfig = auditConfig;
            return this;
        }

        public CopilotSendRequest build() {
            return new CopilotSendRequest(this);
        }

    }
}
