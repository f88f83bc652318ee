/*
 * Estimates token counts for strings and message records from their character length alone.
 * getTokenCount(Value) picks a path by runtime type: text is counted directly, one message counts
 * as a fixed overhead plus its role and content, and a list counts as a conversation overhead plus
 * each message.
 */
package com.talsatra.copilot.providers.converse;

import com.talsatra.copilot.providers.token.CopilotTokenCounter;
import com.appiancorp.core.data.Record;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.core.expr.portable.cdt.CopilotMessageConstants;

public class ConverseTokenCounter implements CopilotTokenCounter {

  // Token overhead added per conversation and per message
  private static final int TOKEN_COUNT_PER_CONVERSATION = 3;
  private static final int TOKEN_COUNT_PER_MESSAGE = 3;

  private static final Type COPILOT_MESSAGE_TYPE = Type.getType(CopilotMessageConstants.QNAME);
  private static final Type COPILOT_MESSAGE_LIST_TYPE = COPILOT_MESSAGE_TYPE.listOf();

  public int getTokenCount(Value value) {
    Type type = value.getRuntimeValue().getType();
    if (type.equals(Type.STRING)) {
      return getTokenCount(value.toString());
    } else if(type.equals(COPILOT_MESSAGE_TYPE)) {
      return getTokenCount((Record)value.getValue());
    } else if(type.equals(COPILOT_MESSAGE_LIST_TYPE)) {
      return getTokenCount((Record[])value.getValue());
    }
    // Any other runtime type fails here instead of returning zero.
    throw new RuntimeException("Unable to understand type when counting tokens: " + type);
  }

  @Override
  public int getTokenCount(String content) {
    return getNumTokens(content);
  }

  private int getTokenCount(Record[] messages) {
    int tokenCount = TOKEN_COUNT_PER_CONVERSATION;
    for (Record message : messages) {
      tokenCount += getTokenCount(message);
    }
    return tokenCount;
  }

  private int getTokenCount(Record message) {
    // Example: role "user" gives 1 and a 10-character content gives 3, so the message counts
    // 3+1+3=7. A list of two such messages counts 3+7+7=17, and an empty list counts 3.
    return TOKEN_COUNT_PER_MESSAGE + getNumTokens(message.get("role").toString()) + getNumTokens(message.get("content").toString());
  }

  /**
   * Approximates the token count as one token per four characters, rounded up.
   */
  int getNumTokens(String text) {
    // Floating-point division keeps the fraction: 10 characters give 2.5, rounded up to 3, and an
    // empty string gives 0.
    return (int) Math.ceil(text.length() / 4.0);
  }

}
