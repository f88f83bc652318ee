/*
 * Counts tokens with the jtokkit encoding that matches a model name, returning -1 when no encoding
 * exists or the value has an unsupported type. A Value is dispatched on its runtime type. A plain
 * string is counted directly, and a single copilot message record adds a fixed per-message
 * overhead to its role and content tokens. A list of message records adds a per-conversation
 * overhead on top of the sum of its messages.
 */
package com.talsatra.copilot.providers.gpt;

import com.talsatra.copilot.providers.token.CopilotTokenCounter;
import com.appiancorp.core.data.Record;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.core.expr.portable.cdt.CopilotMessageConstants;
import com.knuddels.jtokkit.Encodings;
import com.knuddels.jtokkit.api.Encoding;
import com.knuddels.jtokkit.api.EncodingRegistry;

import java.util.Optional;

import org.apache.log4j.Logger;

/**
 * Counts tokens for GPT models using the encoding registered for the model type.
 */
public class GptTokenCounter implements CopilotTokenCounter {
    private static final Logger LOG = Logger.getLogger(GptTokenCounter.class);

    private static final int TOKEN_COUNT_PER_CONVERSATION = 3;
    private static final int TOKEN_COUNT_PER_MESSAGE = 3;

    private static final Type COPILOT_MESSAGE_TYPE = Type.getType(CopilotMessageConstants.QNAME);
    private static final Type COPILOT_MESSAGE_LIST_TYPE = COPILOT_MESSAGE_TYPE.listOf();
    /**
     * Lazy registry shared by all instances, so each encoding is loaded only when it is first
     * requested.
     */
    private static final EncodingRegistry REGISTRY = Encodings.newLazyEncodingRegistry();

    private final Optional<Encoding> encoding;

    public GptTokenCounter(String modelType) {
        // Empty when the registry has no encoding for the model name; both public counts then
        // return -1.
        this.encoding = REGISTRY.getEncodingForModel(modelType);
    }

    public int getTokenCount(Value value) {
        if (!encoding.isPresent()) {
            return -1; // Return -1 if there is no encoding for the modelType
        }

        return getTokenCount(encoding.get(), value);
    }

    @Override
    public int getTokenCount(String message) {
        return encoding.map(e -> getTokenCount(e, message)).orElse(-1);
    }

    private int getTokenCount(Encoding encoding, Value value) {
        Type type = value.getRuntimeValue().getType();

        if (type.equals(Type.STRING)) {
            return getTokenCount(encoding, value.toString());
        }
        else if (type.equals(COPILOT_MESSAGE_TYPE)) {
            return getTokenCount(encoding, ((Record) value.getValue()));
        }
        else if (type.equals(COPILOT_MESSAGE_LIST_TYPE)) {
            return getTokenCount(encoding, ((Record[]) value.getValue()));
        }

        return -1;
    }

    private int getTokenCount(Encoding encoding, String content) {
        return encoding.countTokens(content);
    }

    private int getTokenCount(Encoding encoding, Record[] messages) {
        // Example: two messages whose role counts 1 token and whose contents count 4 and 6 tokens
        // give 3 + (3+1+4) + (3+1+6) = 21. An empty array gives 3.
        int tokenCount = TOKEN_COUNT_PER_CONVERSATION;

        for (Record message : messages) {
            tokenCount += getTokenCount(encoding, message);
        }

        return tokenCount;
    }

    private int getTokenCount(Encoding encoding, Record message) {
        try {
            return TOKEN_COUNT_PER_MESSAGE + encoding.countTokens(message.get("role").toString()) + encoding.countTokens(message.get("content").toString());
        } catch (UnsupportedOperationException e) {
            // jtokkit's countTokens rejects text that contains special tokens; the retry counts
            // that text as ordinary tokens, so the message still gets a count.
            LOG.error("Error getting token count for message: " + message, e);
            return TOKEN_COUNT_PER_MESSAGE + encoding.countTokensOrdinary(message.get("role").toString()) + encoding.countTokensOrdinary(message.get("content").toString());
        }
    }
}
