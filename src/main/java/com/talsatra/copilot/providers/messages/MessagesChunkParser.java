/*
 * Deserializes one JSON chunk string into a MessagesChunk, ignoring any properties that type does
 * not declare.
 */
package com.talsatra.copilot.providers.messages;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class MessagesChunkParser {
    /**
     * A new mapper is built on each call; malformed JSON surfaces as JsonProcessingException to
     * the caller.
     */
    public MessagesChunk parseChunk(String chunkJson) throws JsonProcessingException {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return objectMapper.readValue(chunkJson, MessagesChunk.class);
    }
}
