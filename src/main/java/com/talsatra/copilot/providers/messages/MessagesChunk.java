/*
 * Models the chunks of a streamed Messages response as objects that Jackson can bind. The abstract
 * base stores the raw chunk type string, six subclasses carry the payload for each chunk kind, and
 * plain nested value classes hold the inner JSON objects. Jackson picks the subclass from the
 * "type" property, while code can build the same shapes through static create factories that copy
 * the enum key into type. getType turns the stored string back into a MessagesChunkType, and
 * MessagesChunkAdapter switches on that value to emit events. Every concrete class defines equals
 * and hashCode over its fields, so a parsed chunk and a built chunk with the same content compare
 * equal.
 */
package com.talsatra.copilot.providers.messages;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * The "type" property picks the subclass and, because visible is true, is also written into the
 * type field. Without visible, the field would stay null after parsing, getType would return null,
 * and the adapter's switch would fail.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
@JsonSubTypes({
        // Each name here must equal a MessagesChunkType key. Adding a chunk kind needs an entry in
        // both places, or parsing and getType will disagree.
        @JsonSubTypes.Type(value = MessagesChunk.MessageStart.class, name = "message_start"),
        @JsonSubTypes.Type(value = MessagesChunk.ContentBlockStart.class, name = "content_block_start"),
        @JsonSubTypes.Type(value = MessagesChunk.ContentBlockDelta.class, name = "content_block_delta"),
        @JsonSubTypes.Type(value = MessagesChunk.ContentBlockStop.class, name = "content_block_stop"),
        @JsonSubTypes.Type(value = MessagesChunk.MessageDelta.class, name = "message_delta"),
        @JsonSubTypes.Type(value = MessagesChunk.MessageStop.class, name = "message_stop")
})

public abstract class MessagesChunk {
    // Set by Jackson from the JSON or by the create factories from the enum key. Every equals and
    // hashCode compares it. A subclass built with new instead of its factory leaves it null, so
    // getType returns null.
    public String type;

    // The chunk that opens a message. The adapter reads message.id from it to build the urn that
    // tags every later event from the same adapter.
    public static class MessageStart extends MessagesChunk {
        /**
         * Stays null when the JSON has no "message" object. A nested object that is present is
         * bound field by field into Message.
         */
        public MessagesChunk.Message message;

        /**
         * Sets type to the MESSAGE_START key so getType and the subtype name agree on objects
         * built in code. The same pattern holds for every factory below.
         */
        public static MessageStart createMessageStart(Message message) {
            MessageStart messageStart = new MessageStart();
            messageStart.type = MessagesChunkType.MESSAGE_START.key;
            messageStart.message = message;
            return messageStart;
        }

        /**
         * An empty Optional here makes the adapter's extractMessageIdFromStartMessage throw
         * NoSuchElementException, so a start chunk without a message stops the stream's
         * adaptation.
         */
        public Optional<MessagesChunk.Message> getMessage() {
            return Optional.ofNullable(message);
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o == null) {
                return false;
            }
            // The pattern match binds that only for a MessageStart. A factory-built chunk with the
            // type "message_start" equals a parsed one when the two Message objects are equal
            // field by field.
            if (o instanceof MessageStart that) {
                return Objects.equals(this.type, that.type) && Objects.equals(this.message, that.message);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hashes exactly the fields that equals compares, so equal chunks land in the same
            // bucket of a hash set or map.
            return Objects.hash(this.type, this.message);
        }
    }

    // Opens one content block at a position. The adapter sends the block's initial text as a
    // completion chunk even when that text is empty.
    public static class ContentBlockStart extends MessagesChunk {
        /**
         * Public fields bind to JSON properties by their exact name, so this snake_case spelling
         * is what matches the payload. Renaming it leaves it null, because unknown properties are
         * ignored rather than rejected.
         */
        public ContentBlock content_block;
        /**
         * A primitive int: if the property is absent it stays 0, which cannot be told apart from a
         * real index of 0.
         */
        public int index;

        public static ContentBlockStart createContentBlockStart(ContentBlock content_block, int index) {
            ContentBlockStart contentBlockStart = new ContentBlockStart();
            contentBlockStart.type = MessagesChunkType.CONTENT_BLOCK_START.key;
            contentBlockStart.content_block = content_block;
            contentBlockStart.index = index;
            return contentBlockStart;
        }

        /**
         * Empty only when the "content_block" property was absent or null. In that case the
         * adapter throws, naming the missing field.
         */
        public Optional<ContentBlock> getContentBlock() {
            return Optional.ofNullable(content_block);
        }

        public int getIndex() {
            return index;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // index is compared with == because it is a primitive. Two starts with the same block
            // but indexes 0 and 1 are therefore not equal.
            if (o instanceof ContentBlockStart that) {
                return Objects.equals(this.type, that.type) &&
                        this.index == that.index && Objects.equals(this.content_block, that.content_block);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The fields are listed in a different order than in equals, which changes only the
            // hash value. The contract holds because both methods use the same three fields.
            return Objects.hash(type, content_block, index);
        }
    }

    // Carries one piece of a content block's text. The adapter forwards each delta as a separate
    // completion chunk.
    public static class ContentBlockDelta extends MessagesChunk {
        /**
         * Null when the payload has no "delta" object. index follows the same rule as in
         * ContentBlockStart, reading as 0 when absent.
         */
        public Delta delta;
        public int index;

        /**
         * The parameters come in the order (index, delta), the reverse of createContentBlockStart.
         * The types differ, so swapping the arguments fails to compile rather than mixing up the
         * values.
         */
        public static ContentBlockDelta createContentBlockDelta(int index, Delta delta) {
            ContentBlockDelta contentBlockDelta = new ContentBlockDelta();
            contentBlockDelta.type = MessagesChunkType.CONTENT_BLOCK_DELTA.key;
            contentBlockDelta.index = index;
            contentBlockDelta.delta = delta;
            return contentBlockDelta;
        }

        public Optional<Delta> getDelta() {
            return Optional.ofNullable(delta);
        }

        public int getIndex() {
            return this.index;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof ContentBlockDelta that) {
                // Two deltas carrying the same text at the same index compare equal. The stream
                // can repeat identical pieces, so a Set of these chunks would collapse them.
                return Objects.equals(this.type, that.type) && this.index == that.index && Objects.equals(this.delta, that.delta);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, delta, index);
        }
    }

    // Marks the end of the block at index. Equality rests on type and index alone, because the
    // chunk has no other payload.
    public static class ContentBlockStop extends MessagesChunk {
        public int index;

        public static ContentBlockStop createContentBlockStop(int index) {
            ContentBlockStop contentBlockStop = new ContentBlockStop();
            contentBlockStop.type = MessagesChunkType.CONTENT_BLOCK_STOP.key;
            contentBlockStop.index = index;
            return contentBlockStop;
        }

        /**
         * Returns 0 both for a real first block and for a stop chunk whose index was missing.
         */
        public int getIndex() {
            return index;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof ContentBlockStop that) {
                return Objects.equals(this.type, that.type) && this.index == that.index;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, index);
        }
    }

    // Carries the stop details and usage that arrive near the end of a message. The adapter emits
    // no event for it, so these values are only reachable by reading this object directly.
    public static class MessageDelta extends MessagesChunk {
        /**
         * Bound to the JSON property "delta", which holds the stop reason and stop sequence.
         */
        @JsonProperty("delta")
        public MessageDeltaMetadata messageDeltaMetadata;
        /**
         * Null when "usage" is absent. When it is present, its counts follow Usage's zero-default
         * rule.
         */
        public Usage usage;

        public static MessageDelta createMessageDelta(MessageDeltaMetadata messageDeltaMetadata, Usage usage) {
            MessageDelta messageDelta = new MessageDelta();
            messageDelta.type = MessagesChunkType.MESSAGE_DELTA.key;
            messageDelta.messageDeltaMetadata = messageDeltaMetadata;
            messageDelta.usage = usage;
            return messageDelta;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof MessageDelta that) {
                return Objects.equals(this.type, that.type) &&
                        Objects.equals(messageDeltaMetadata, that.messageDeltaMetadata) &&
                        Objects.equals(usage, that.usage);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, messageDeltaMetadata, usage);
        }

        /**
         * Empty when the "delta" property is missing, since the JSON name maps onto this
         * differently named field.
         */
        public Optional<MessageDeltaMetadata> getMessageDeltaMetadata() {
            return Optional.ofNullable(messageDeltaMetadata);
        }

        public Optional<Usage> getUsage() {
            return Optional.ofNullable(usage);
        }
    }

    // The final chunk of a message. The adapter turns it into a metadata event followed by a stop
    // event.
    public static class MessageStop extends MessagesChunk {
        /**
         * Bound by this exact field name. If the payload lacks the property, this stays null and
         * the getter returns an empty Optional.
         */
        public InvocationMetrics amazon_bedrock_invocationMetrics;

        public static MessageStop createMessageStop(InvocationMetrics amazon_bedrock_invocationMetrics) {
            MessageStop messageStop = new MessageStop();
            messageStop.type = MessagesChunkType.MESSAGE_STOP.key;
            messageStop.amazon_bedrock_invocationMetrics = amazon_bedrock_invocationMetrics;
            return messageStop;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof MessageStop that) {
                return Objects.equals(this.type, that.type) &&
                        Objects.equals(amazon_bedrock_invocationMetrics, that.amazon_bedrock_invocationMetrics);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, amazon_bedrock_invocationMetrics);
        }

        /**
         * The adapter calls this twice, once for isPresent and once for get. The field is not
         * reassigned between the calls, so both return the same value.
         */
        public Optional<InvocationMetrics> getAmazonBedrockInvocationMetrics() {
            return Optional.ofNullable(amazon_bedrock_invocationMetrics);
        }
    }

    // This type field belongs to the message itself and is unrelated to the chunk's type. Unlike
    // the chunk classes, none of its fields are primitives, so every getter can return empty.
    public static class Message {
        public String role;
        public String stop_sequence;
        public Usage usage;
        public String stop_reason;
        public String model;
        public String id;
        public String type;
        /**
         * Bound from a JSON array of strings. Equality uses List.equals, so both the order and
         * each element matter.
         */
        public List<String> content;

        /**
         * The parameters are camelCase but fill the snake_case fields. Unlike the chunk factories,
         * this one sets the message's own type from the caller and consults no enum.
         */
        public static Message createMessage(String role, String stopSequence, Usage usage, String stopReason, String model, String id, String type, List<String> content) {
            Message msg = new Message();
            msg.role = role;
            msg.stop_sequence = stopSequence;
            msg.usage = usage;
            msg.stop_reason = stopReason;
            msg.model = model;
            msg.id = id;
            msg.type = type;
            msg.content = content;
            return msg;
        }

        public Optional<String> getRole() {
            return Optional.ofNullable(role);
        }

        public Optional<String> getStopSequence() {
            return Optional.ofNullable(stop_sequence);
        }

        public Optional<Usage> getUsage() {
            return Optional.ofNullable(usage);
        }

        public Optional<String> getStopReason() {
            return Optional.ofNullable(stop_reason);
        }

        public Optional<String> getModel() {
            return Optional.ofNullable(model);
        }

        /**
         * The adapter requires this value to be present and builds the MessageUrn's messageId from
         * it.
         */
        public Optional<String> getId() {
            return Optional.ofNullable(id);
        }

        public Optional<String> getType() {
            return Optional.ofNullable(type);
        }

        public Optional<List<String>> getContent() {
            return Optional.ofNullable(content);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof Message that) {
                // All eight fields take part, and usage is compared through Usage.equals. Two
                // messages that differ only in output_tokens, such as 5 against 6, are therefore
                // unequal.
                return Objects.equals(this.role, that.role) &&
                        Objects.equals(this.stop_sequence, that.stop_sequence) &&
                        Objects.equals(this.usage, that.usage) &&
                        Objects.equals(this.stop_reason, that.stop_reason) &&
                        Objects.equals(this.model, that.model) &&
                        Objects.equals(this.id, that.id) &&
                        Objects.equals(this.type, that.type) &&
                        Objects.equals(this.content, that.content);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(role, stop_sequence, usage, stop_reason, model, id, type, content);
        }
    }

    // Holds a block's text and its own kind string. Here type is payload data and is never
    // resolved through MessagesChunkType.
    public static class ContentBlock {
        public String text;
        public String type;

        public static ContentBlock createContentBlock(String text, String type) {
            ContentBlock contentBlock = new ContentBlock();
            contentBlock.text = text;
            contentBlock.type = type;
            return contentBlock;
        }

        /**
         * Empty when the JSON block has no "text" property. The adapter treats that as an error
         * for the start chunk.
         */
        public Optional<String> getText() {
            return Optional.ofNullable(text);
        }

        public Optional<String> getType() {
            return Optional.ofNullable(type);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof ContentBlock that) {
                return Objects.equals(this.text, that.text) &&
                        Objects.equals(this.type, that.type);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(text, type);
        }
    }

    // Has the same shape as ContentBlock but is a separate class. A Delta never equals a
    // ContentBlock with the same text, because the instanceof test fails.
    public static class Delta {
        public String text;
        public String type;

        public static Delta createDelta(String text, String type) {
            Delta delta = new Delta();
            delta.text = text;
            delta.type = type;
            return delta;
        }

        /**
         * The adapter's extractTextFromContentBlockDelta throws when this is empty. A delta with
         * text "" still passes through as an empty completion chunk.
         */
        public Optional<String> getText() {
            return Optional.ofNullable(text);
        }

        public Optional<String> getType() {
            return Optional.ofNullable(type);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof Delta delta) {
                return Objects.equals(this.text, delta.text) &&
                        Objects.equals(this.type, delta.type);
            }
            return false;

        }

        @Override
        public int hashCode() {
            return Objects.hash(text, type);
        }
    }

    // The stop details carried inside a message_delta chunk. Both strings are nullable, and each
    // getter wraps its field in an Optional.
    public static class MessageDeltaMetadata {
        public String stop_sequence;
        public String stop_reason;

        public static MessageDeltaMetadata createMessageDeltaMetadata(String stopSequence, String stopReason) {
            MessageDeltaMetadata messageDeltaMetadata = new MessageDeltaMetadata();
            messageDeltaMetadata.stop_sequence = stopSequence;
            messageDeltaMetadata.stop_reason = stopReason;
            return messageDeltaMetadata;
        }

        /**
         * The delta's stop_sequence is read through this getter. It is empty when the JSON omits
         * the value or gives null.
         */
        public Optional<String> getStopSequence() {
            return Optional.ofNullable(stop_sequence);
        }

        public Optional<String> getStopReason() {
            return Optional.ofNullable(stop_reason);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof MessageDeltaMetadata that) {
                return Objects.equals(this.stop_sequence, that.stop_sequence) &&
                        Objects.equals(this.stop_reason, that.stop_reason);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(stop_sequence, stop_reason);
        }
    }

    // Token counts that appear both in a Message and in a MessageDelta. Its fields are plain ints,
    // with no Optional wrapping.
    public static class Usage {
        /**
         * Both counts default to 0 when absent. Equality therefore treats a missing count and a
         * zero count as the same.
         */
        public int output_tokens;
        public int input_tokens;

        public static Usage createUsage(int outputTokens, int inputTokens) {
            Usage usage = new Usage();
            usage.output_tokens = outputTokens;
            usage.input_tokens = inputTokens;
            return usage;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof Usage usage) {
                return this.output_tokens == usage.output_tokens &&
                        this.input_tokens == usage.input_tokens;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(output_tokens, input_tokens);
        }

        /**
         * Returns the int directly, so a count missing from the JSON reads as 0 rather than as an
         * empty value.
         */
        public int getOutputTokens() {
            return output_tokens;
        }

        public int getInputTokens() {
            return input_tokens;
        }
    }

    // The field names are already camelCase and bind to JSON properties of the same spelling, so
    // no annotation is needed.
    public static class InvocationMetrics {
        /**
         * All four values are ints that default to 0 when absent, so equals cannot tell missing
         * metrics from zero metrics.
         */
        public int inputTokenCount;
        public int firstByteLatency;
        public int outputTokenCount;
        public int invocationLatency;

        /**
         * The arguments are assigned in the order input count, first-byte latency, output count,
         * invocation latency. Passing two ints in the wrong slots compiles silently.
         */
        public static InvocationMetrics createInvocationMetrics(int inputTokenCount, int firstByteLatency, int outputTokenCount, int invocationLatency) {
            InvocationMetrics metrics = new InvocationMetrics();
            metrics.inputTokenCount = inputTokenCount;
            metrics.firstByteLatency = firstByteLatency;
            metrics.outputTokenCount = outputTokenCount;
            metrics.invocationLatency = invocationLatency;
            return metrics;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof InvocationMetrics that) {
                return this.inputTokenCount == that.inputTokenCount &&
                        this.firstByteLatency == that.firstByteLatency &&
                        this.outputTokenCount == that.outputTokenCount &&
                        this.invocationLatency == that.invocationLatency;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(inputTokenCount, firstByteLatency, outputTokenCount, invocationLatency);
        }

        /**
         * The adapter reads only this count and getOutputTokenCount. Neither latency value reaches
         * its events.
         */
        public int getInputTokenCount() {
            return inputTokenCount;
        }

        public int getFirstByteLatency() {
            return firstByteLatency;
        }

        public int getOutputTokenCount() {
            return outputTokenCount;
        }

        public int getInvocationLatency() {
            return invocationLatency;
        }
    }

    // Returns null when type is null or matches no key. Final so that every subclass resolves its
    // kind the same way from the stored string.
    public final MessagesChunkType getType() {
        // Re-resolves the string on each call rather than caching the result, so a later change to
        // the public type field is seen at once.
        return MessagesChunkType.fromKey(this.type);
    }

    // The six constants mirror the six JsonSubTypes names one for one. The adapter's switch has a
    // case for each of them.
    public enum MessagesChunkType {
        MESSAGE_START("message_start"),
        CONTENT_BLOCK_START("content_block_start"),
        CONTENT_BLOCK_DELTA("content_block_delta"),
        CONTENT_BLOCK_STOP("content_block_stop"),
        MESSAGE_DELTA("message_delta"),
        MESSAGE_STOP("message_stop");

        /**
         * The same string used in the JsonSubTypes names and written into type by the create
         * factories.
         */
        private final String key; // JSON key

        /**
         * key is private, yet the factories in the enclosing class read it directly, which Java
         * allows within the same top-level class.
         */
        MessagesChunkType(String key) {
            this.key = key;
        }

        /**
         * Matching ignores case, so "MESSAGE_STOP" and "message_stop" give the same constant. A
         * null typeKey never matches and yields null.
         */
        public static MessagesChunkType fromKey(String typeKey) {
            // The constants are scanned in declaration order. For "content_block_delta", the third
            // constant matches and is returned. The keys are distinct, so at most one constant can
            // match.
            for (MessagesChunkType type : values()) {
                if (type.key.equalsIgnoreCase(typeKey)) {
                    return type;
                }
            }
            // Reached after all six constants miss, for example for a type string of "ping" or for
            // null.
            return null;
        }
    }
}
