/*
 * Describes metadata for one streamed message: who sent it and, when known, its input and output
 * token counts. Fields never set stay as empty Optionals rather than null. The message URN is
 * required and is checked when build is called. The event reaches a subscriber through accept, and
 * equality covers all four fields.
 */
package com.talsatra.copilot.consumer.bridge.async.events;

import com.talsatra.copilot.consumer.bridge.async.CopilotAsyncCompletionSubscriber;
import com.talsatra.copilot.consumer.bridge.async.MessageUrn;
import com.talsatra.copilot.consumer.models.ChatParticipant;

import java.util.Objects;
import java.util.Optional;

public final class CopilotMetadataEvent implements VisitableEvent{
    private final Optional<ChatParticipant> from;
    private final Optional<Integer> inputTokenCount;
    private final Optional<Integer> outputTokenCount;
    private final MessageUrn messageUrn;

    private CopilotMetadataEvent(Builder builder) {
        this.from = builder.from;
        this.inputTokenCount = builder.inputTokenCount;
        this.outputTokenCount = builder.outputTokenCount;
        this.messageUrn = builder.messageUrn;
    }

    public static Builder builder() { 
        return new Builder();
    }

    public Optional<Integer> getOutputTokenCount() {
        return outputTokenCount;
    }

    public Optional<Integer> getInputTokenCount() {
        return inputTokenCount;
    }

    public Optional<ChatParticipant> getFrom() {
        return from;
    }

    public MessageUrn getMessageUrn() { 
        return this.messageUrn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CopilotMetadataEvent)) {
            return false;
        }
        CopilotMetadataEvent that = (CopilotMetadataEvent) o;
        return Objects.equals(this.from, that.from)
                && Objects.equals(this.inputTokenCount, that.inputTokenCount)
                && Objects.equals(this.outputTokenCount, that.outputTokenCount)
                && Objects.equals(this.messageUrn, that.messageUrn);
    }

    @Override
    public int hashCode() {
        return Objects.hash(from, this.inputTokenCount, this.outputTokenCount, this.messageUrn);
    }

    @Override
    public void accept(CopilotAsyncCompletionSubscriber subscriber) {
        // Passing this picks the subscriber's onNext overload for metadata events.
        subscriber.onNext(this);
    }

    public static class Builder {
        private Optional<ChatParticipant> from;
        private Optional<Integer> inputTokenCount;
        private Optional<Integer> outputTokenCount;
        private MessageUrn messageUrn;

        /**
         * Starts every optional field as Optional.empty so the getters never return null for a
         * value that was not supplied.
         */
        public Builder() {
            this.from = Optional.empty();
            this.inputTokenCount = Optional.empty();
            this.outputTokenCount = Optional.empty();
        }

        /**
         * Optional.of throws NullPointerException on a null participant, so from must either get a
         * non-null value or not be called.
         */
        public Builder from(ChatParticipant from) {
            this.from = Optional.of(from);
            return this;
        }

        /**
         * The int is boxed into an Optional, so a count of zero is stored as present and differs
         * from a count that was never set.
         */
        public Builder inputTokenCount(int inputTokenCount) {
            this.inputTokenCount = Optional.of(inputTokenCount);
            return this;
        }

        public Builder outputTokenCount(int outputTokenCount) {
            this.outputTokenCount = Optional.of(outputTokenCount);
            return this;
        }

        public Builder messageUrn(MessageUrn messageUrn) {
            this.messageUrn = messageUrn;
            return this;
        }

        public CopilotMetadataEvent build() {
            // Only the URN is required; for example builder().inputTokenCount(12).build() throws
            // because messageUrn was never set.
            if (this.messageUrn == null) { 
                throw new RuntimeException("Error creating CopilotMetadataEvent: messageID cannot be null!");
            }
            return new CopilotMetadataEvent(this);
        }
    }

}
