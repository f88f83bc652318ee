/*
 * Estimates token counts for plain text, for one message record or for a list of them, using a
 * character-length formula rather than a tokenizer. The Value entry point picks the overload from
 * the runtime type. Messages add a fixed overhead each, and a list adds one more, on top of the
 * role and content text.
 */
package com.talsatra.copilot.providers.messages;

import com.talsatra.copilot.providers.token.CopilotTokenCounter;
import com.appiancorp.core.data.Record;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.core.expr.portable.cdt.CopilotMessageConstants;

import org.apache.log4j.Logger;

public class MessagesTokenCounter implements CopilotTokenCounter {

  private static final Logger LOG = Logger.getLogger(MessagesTokenCounter.class);

  private static final int TOKEN_COUNT_PER_CONVERSATION = 3,
      TOKEN_COUNT_PER_MESSAGE = 3;

  private static final Type COPILOT_MESSAGE_TYPE = Type.getType(CopilotMessageConstants.QNAME),
      COPILOT_MESSAGE_LIST_TYPE = COPILOT_MESSAGE_TYPE.listOf();

  private final String modelType;

  public MessagesTokenCounter(String modelType) {
    this.modelType = modelType;
  }

  /**
   * Any runtime type other than text, a single message record or a list of them throws
   * RuntimeException.
   */
  public int getTokenCount(Value value) {
    Type type = value.getRuntimeValue().getType();
    if (type.equals(Type.STRING)) {
      return getTokenCount(value.toString());
    }
    if (type.equals(COPILOT_MESSAGE_TYPE)) {
      return getTokenCount((Record) value.getValue());
    }
    if (type.equals(COPILOT_MESSAGE_LIST_TYPE)) {
      return getTokenCount((Record[]) value.getValue());
    }

    throw new RuntimeException("Unable to understand type when counting tokens: " + type);
  }

  @Override
  public int getTokenCount(String content) {
    // Calculate The token count
    return getNumTokens(content);
  }

  /**
   * Example: two messages, each with a 4-character role (1 token) and 10-character content (3
   * tokens), cost 3 + 1 + 3 = 7 apiece, so the list totals 3 + 7 + 7 = 17; an empty list counts 3.
   */
  private int getTokenCount(Record[] messages) {
    int tokenCount = TOKEN_COUNT_PER_CONVERSATION;
    for (Record message : messages) {
      tokenCount += getTokenCount(message);
    }
    return tokenCount;
  }

  private int getTokenCount(Record message) {
    return TOKEN_COUNT_PER_MESSAGE + getNumTokens(message.get("role").toString()) + getNumTokens(
        message.get("content").toString());
  }

  /**
   * Rounds up: 1 to 4 characters count 1, 5 characters count 2, and empty text counts 0.
   */
  int getNumTokens(String text) {
    // Approximation of roughly four characters per token, rather than an exact count
    return (int) Math.ceil(text.length() / 4.0);
  }
}
