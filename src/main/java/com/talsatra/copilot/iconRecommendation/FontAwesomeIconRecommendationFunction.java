package com.talsatra.copilot.iconRecommendation;

import com.talsatra.aiservices.audit.AiAuditor;
import com.talsatra.copilot.consumer.bridge.AuditConfig;
import com.talsatra.copilot.consumer.bridge.CopilotRequestBridge;
import com.talsatra.copilot.consumer.bridge.CopilotSendRequest;
import com.talsatra.copilot.consumer.bridge.CopilotSendResult;
import com.talsatra.copilot.consumer.models.ChatMessage;
import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.consumer.models.Conversation;
import com.talsatra.copilot.consumer.models.GenericConversation;
import com.appiancorp.core.expr.TalsatraScriptContext;
import com.appiancorp.core.expr.Domain;
import com.appiancorp.core.expr.EvalPath;
import com.appiancorp.core.expr.Id;
import com.appiancorp.core.expr.exceptions.ScriptException;
import com.appiancorp.core.expr.fn.Function;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Suggest probable icons for use in interface designs based on a given list of input text.
 */
public class FontAwesomeIconRecommendationFunction extends Function {
  private static final Logger LOG =
      Logger.getLogger(FontAwesomeIconRecommendationFunction.class);

  private static final String FN_NAME = "recommendFontAwesomeIcon";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  private final CopilotRequestBridge copilotRequestBridge;
  /**
   * The audit records only the "inputText" entry of the conversation context; the knowledge base
   * is left out. A null conversation or context is audited as null.
   */
  private static final AuditConfig AUDIT_CONFIG =
          new AuditConfig(AiAuditor.Feature.ICON_RECOMMENDATION).builder()
                  .inputFormatter(
                          conv ->
                                  conv != null
                                          && conv.getContext() != null ?
                                      conv.getContext().get("inputText") :
                                      null)
                  .build();

  public FontAwesomeIconRecommendationFunction(final CopilotRequestBridge copilotRequestBridge) {
    this.copilotRequestBridge = copilotRequestBridge;
  }

  /**
   * Recommend Talsatra icons as per the prompt.
   * @param evalPath EvalPath Object
   * @param value List of Talsatra values that are sent to Copilot.
   * @param context Script Context
   * @return List of String representing recommended icons.
   * @throws ScriptException if the argument count is wrong
   */
  public Value eval(EvalPath evalPath, Value[] value, TalsatraScriptContext context)
      throws ScriptException {
    // Check if arguments are not lesser or more than expected
    check(value, 2, 2);
    String inputText = value[0].toString();
    String knowledgeBase = value[1].toString();

    // These checks sit outside the try block, so empty arguments throw to the caller instead of
    // returning a null list.
    if (inputText == null || inputText.isEmpty()) {
      throw new IllegalArgumentException("Input text should not empty or null");
    }
    if (knowledgeBase == null || knowledgeBase.isEmpty()) {
      throw new IllegalArgumentException("KnowledgeBase should not empty or null");
    }
    try {
      // Build the prompt and its parameters for the copilot request

      ChatMessage userSentMessage =
          new ChatMessage.Builder()
              .to(ChatParticipant.LLM)
              .from(ChatParticipant.USER)
              .text(
                      "Recommend Icon only from the icons available in prompt. List of "
                              + "string which can be parseable in java should be output")
              .build();
      List<ChatMessage> chatHistory = new ArrayList<>();
      chatHistory.add(userSentMessage);
      // The "inputText" key must match the key read by AUDIT_CONFIG's input formatter.
      Map<String, String> conversationInput = new HashMap<>();
      conversationInput.put("inputText", inputText);
      conversationInput.put("knowledgeBase", knowledgeBase);

      Conversation conversation = new GenericConversation(chatHistory, conversationInput);

      // The reply is addressed to the user from the "recommendIconUuid" copilot, with every
      // request audited under the icon recommendation feature.
      CopilotSendRequest sendRequest =
          new CopilotSendRequest.Builder()
              .to(ChatParticipant.USER)
              .copilot("recommendIconUuid")
              .conversation(conversation)
              .audit(AUDIT_CONFIG)
              .build();

      CopilotSendResult result = copilotRequestBridge.sendCopilotCompletionRequest(sendRequest);

      // The reply is parsed by removing every double quote and square bracket and splitting on
      // commas with the spaces around them, so the reply ["home", "user"] gives "home" and "user".
      return Type.LIST_OF_STRING.valueOf(
          result.getChatMessage().getText().replaceAll("[\"\\[\\]]", "").trim().split("\\s*,\\s*"));
    } catch (Exception e) {
      // Any failure, including a reply with no message or text, is logged and turns into a null
      // list instead of an error.
      LOG.error(e);
      // return null if exception is thrown
      return Type.LIST_OF_STRING.nullValue();
    }
  }
}
