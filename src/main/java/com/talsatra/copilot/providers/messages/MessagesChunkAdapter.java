/*
 * Turns parsed streaming chunks into lists of visitable events, remembering the current message
 * urn between calls. A message start chunk builds that urn from the copilot urn, the streaming id
 * and the id read from the chunk, and each later event carries it. Content block start and delta
 * chunks each yield one completion chunk with their text, block stop and message delta yield
 * nothing, and a message stop yields a metadata event followed by a stop event. Required fields
 * missing from a chunk raise NoSuchElementException through one shared supplier factory. Because
 * the urn is kept on the instance, one adapter follows one stream, and chunks must be passed in
 * stream order.
 */
package com.talsatra.copilot.providers.messages;

import com.talsatra.copilot.consumer.bridge.async.MessageUrn;
import com.talsatra.copilot.consumer.bridge.async.events.CopilotCompletionChunk;
import com.talsatra.copilot.consumer.bridge.async.events.CopilotMessageStartEvent;
import com.talsatra.copilot.consumer.bridge.async.events.CopilotMessageStopEvent;
import com.talsatra.copilot.consumer.bridge.async.events.CopilotMetadataEvent;
import com.talsatra.copilot.consumer.bridge.async.events.VisitableEvent;
import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.consumer.models.CopilotUrn;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Supplier;

import org.apache.log4j.Logger;

/**
 * Adapter for {@link MessagesChunk}.
 * */
public class MessagesChunkAdapter {

    private static final Logger LOG = Logger.getLogger(MessagesChunkAdapter.class);

    private final CopilotUrn copilotUrn;
    private final String streamingId;
    /**
     * Set by the second constructor or on each MESSAGE_START; with the first constructor it stays
     * null until a start chunk arrives, so content or stop events adapted before then carry a null
     * urn.
     */
    private MessageUrn messageUrn;

    /**
     * Used when adapting a streamed response from its start. The messageUrn is
     * missing until a message start chunk is received.
     */
    public MessagesChunkAdapter(CopilotUrn copilotUrn, String streamingId) {
        this.copilotUrn = copilotUrn;
        this.streamingId = streamingId;
    }

    /**
     * Continues adapting chunks for an already known message.
     *
     * @param messageUrn last message urn handled by Copilot
     * */
    MessagesChunkAdapter(MessageUrn messageUrn) {
        // Copilot urn and streaming id are taken from the given urn, so a later MESSAGE_START
        // builds its new urn within the same stream.
        this.copilotUrn = messageUrn.getCopilotUrn();
        this.streamingId = messageUrn.getStreamingId();
        this.messageUrn = messageUrn;
    }

    /**
     * Returns a new list on each call holding zero, one or two events; a chunk type with no case
     * below falls through the switch and yields an empty list.
     */
    public List<VisitableEvent> adaptChunk(MessagesChunk chunk) {
        List<VisitableEvent> eventList = new ArrayList<>();

        switch (chunk.getType()) {
            case MESSAGE_START:
                String messageId = extractMessageIdFromStartMessage((MessagesChunk.MessageStart) chunk);
                // Overwrites the stored urn, so after a second MESSAGE_START all later events
                // point to the new message id.
                messageUrn = MessageUrn
                        .builder()
                        .copilotUrn(copilotUrn)
                        .streamingId(streamingId)
                        .messageId(messageId)
                        .build();
                eventList.add(new CopilotMessageStartEvent(messageUrn));
                break;
            case CONTENT_BLOCK_START:
                String text = extractTextFromContentStartBlock((MessagesChunk.ContentBlockStart) chunk);
                // Each text fragment becomes its own event right away, with no buffering across
                // chunks.
                eventList.add(CopilotCompletionChunk.builder().completionChunk(text).messageUrn(messageUrn).build());
                break;
            case CONTENT_BLOCK_DELTA:
                text = extractTextFromContentBlockDelta((MessagesChunk.ContentBlockDelta) chunk);
                eventList.add(CopilotCompletionChunk.builder().completionChunk(text).messageUrn(messageUrn).build());
                break;
            case CONTENT_BLOCK_STOP:
                LOG.debug("Recieved a CONTENT_BLOCK_STOP chunk from Bedrock. Doing nothing.");
                break;
            case MESSAGE_DELTA:
                LOG.debug("Recieved a MESSAGE_DELTA chunk from Bedrock. Doing nothing.");
                break;
            case MESSAGE_STOP:
                MessagesChunk.MessageStop messageStop = (MessagesChunk.MessageStop) chunk;
                CopilotMetadataEvent.Builder builder = CopilotMetadataEvent.builder();

                // Metrics are optional; when absent, the metadata event is built without token
                // counts.
                if (messageStop.getAmazonBedrockInvocationMetrics().isPresent()) {
                    MessagesChunk.InvocationMetrics metrics = messageStop.getAmazonBedrockInvocationMetrics().get();
                    builder.inputTokenCount(metrics.getInputTokenCount()).outputTokenCount(metrics.getOutputTokenCount());
                }

                // Add Metadata Event.
                eventList.add(builder.from(ChatParticipant.LLM).messageUrn(messageUrn).build());
                // Add Message Stop Event
                eventList.add(new CopilotMessageStopEvent(messageUrn));
                break;
        }

        return eventList;
    }

    /**
     * Unwraps two optional levels, delta and then its text; whichever is missing first throws,
     * naming that level's class and field.
     */
    private static String extractTextFromContentBlockDelta(MessagesChunk.ContentBlockDelta contentBlockDelta) {
        MessagesChunk.Delta delta = contentBlockDelta
                .getDelta()
                .orElseThrow(noSuchElementExceptionSupplier(MessagesChunk.ContentBlockDelta.class.getName(),
                        "delta",
                        contentBlockDelta.toString()));

        return delta
                .getText().orElseThrow(noSuchElementExceptionSupplier(MessagesChunk.Delta.class.getName(),
                        "text",
                        delta.toString())
                );
    }

    /**
     * Same two-step unwrap as for deltas, over content_block and then its text.
     */
    private static String extractTextFromContentStartBlock(MessagesChunk.ContentBlockStart contentBlockStart) {
        MessagesChunk.ContentBlock contentBlock = contentBlockStart
                .getContentBlock()
                .orElseThrow(noSuchElementExceptionSupplier(MessagesChunk.ContentBlockStart.class.getName(),
                        "content_block",
                        contentBlockStart.toString()));

        return contentBlock
                .getText()
                .orElseThrow(noSuchElementExceptionSupplier(MessagesChunk.ContentBlock.class.getName(),
                        "text",
                        contentBlock.toString()));
    }

    /**
     * The message id read here becomes the messageId part of the urn built in adaptChunk.
     */
    private static String extractMessageIdFromStartMessage(MessagesChunk.MessageStart messageStart) {
        MessagesChunk.Message message = messageStart
                .getMessage()
                .orElseThrow(noSuchElementExceptionSupplier(MessagesChunk.MessageStart.class.getName(),
                        "message",
                        messageStart.toString()));

        return message.getId()
                .orElseThrow(noSuchElementExceptionSupplier(MessagesChunk.Message.class.getName(),
                        "id",
                        message.toString())
                );
    }

    /**
     * The message is only built when orElseThrow calls the supplier; for a Message without an id
     * it reads "Expected field 'id' not found in the deserialized chunk of type" followed by the
     * Message class name.
     */
    private static Supplier<NoSuchElementException> noSuchElementExceptionSupplier(String deserializedClassName, String expectedField, Object chunk) {
        return () -> {
            String message = String.format(
                    "Deserialization error: Expected field '%s' not found in the deserialized chunk of type %s.",
                    expectedField,
                    deserializedClassName);
            // The chunk's serialized form is added to the message only when debug logging is on.
            if (LOG.isDebugEnabled()) {
                message += String.format(" Serialized chunk: %s", chunk.toString());
            }
            return new NoSuchElementException(message);
        };
    }
}
