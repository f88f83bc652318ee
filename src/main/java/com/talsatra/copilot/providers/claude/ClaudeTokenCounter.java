/*
 * Estimates token usage for Claude prompts from text length alone, at one token per four
 * characters, rounded up. Plain strings are counted directly. A single Copilot message record or a
 * list of them also adds fixed overheads per message and per conversation.
 */
package com.talsatra.copilot.providers.claude;

import com.talsatra.copilot.providers.token.CopilotTokenCounter;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.core.expr.portable.cdt.CopilotMessageConstants;
import com.knuddels.jtokkit.Encodings;
import com.knuddels.jtokkit.api.EncodingRegistry;

import org.apache.log4j.Logger;

public class ClaudeTokenCounter implements CopilotTokenCounter {

  private static final Logger LOG = Logger.getLogger(ClaudeTokenCounter.class);
  private static final int TOKEN_COUNT_PER_CONVERSATION = 3;
  private static final int TOKEN_COUNT_PER_MESSAGE = 3;
  private static final Type COPILOT_MESSAGE_TYPE = Type.getType(
    CopilotMessageConstants.QNAME);
  private static final Type COPILOT_MESSAGE_LIST_TYPE = COPILOT_MESSAGE_TYPE.listOf();
  private static final EncodingRegistry REGISTRY = Encodings.newLazyEncodingRegistry();
  private final String modelType;

  public ClaudeTokenCounter(String modelType) {
    this.modelType = modelType;
  }

  /**
   * Dispatches on the runtime type of the value; any type other than string, Copilot message or
   * list of Copilot messages yields -1, so a negative result means the value was not counted.
   */
  public int getTokenCount(Value value) {
    Type type = value.getRuntimeValue().getType();
    if (type.equals(Type.STRING)) {
      return getTokenCount(value.toString());
    } else if (type.equals(COPILOT_MESSAGE_TYPE)) {
      return getTokenCount((com.appiancorp.core.data.Record) value.getValue());
    } else if (type.equals(COPILOT_MESSAGE_LIST_TYPE)) {
      return getTokenCount((com.appiancorp.core.data.Record[]) value.getValue());
    }
    return -1;
  }

  @Override
  public int getTokenCount(String content) {
    return getNumTokens(content);
  }

  /**
   * An empty list gives 3, and each message adds its own count on top of that conversation
   * overhead.
   */
  private int getTokenCount(com.appiancorp.core.data.Record[] messages) {
    int tokenCount = TOKEN_COUNT_PER_CONVERSATION;
    for (com.appiancorp.core.data.Record message : messages) {
      tokenCount += getTokenCount(message);
    }
    return tokenCount;
  }

  /**
   * Each message costs 3 plus its role and content estimates; for example, role "user" (4 chars)
   * gives 1 and 10 chars of content give ceil(2.5) = 3, for a total of 7.
   */
  private int getTokenCount(com.appiancorp.core.data.Record message) {
    return TOKEN_COUNT_PER_MESSAGE +
      getNumTokens(message.get("role").toString()) +
      getNumTokens(message.get("content").toString());
  }

  int getNumTokens(String text) {
    return (int) Math.ceil(((double) text.length()) / 4);
  }

}
