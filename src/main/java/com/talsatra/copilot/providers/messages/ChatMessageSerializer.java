/*
 * Converts an ordered list of chat messages into a JSON array with one role/content object per
 * message, kept in list order. The role is the sender's participant name and the content is the
 * message text.
 */
package com.talsatra.copilot.providers.messages;

import com.talsatra.copilot.providers.models.BaseChatMessage;
import com.appiancorp.jsonrpc.JSONArray;
import com.appiancorp.jsonrpc.JSONObject;

import java.util.List;

/**
 * Wrapper class used to convert Copilot Chat Messages into the Anthropic Api collection
 * format.
 */
public class ChatMessageSerializer {
  private final String role;
  private final String content;

  protected ChatMessageSerializer(String role, String content) {
    this.role = role;
    this.content = content;
  }

  protected static JSONArray constructMessages(List<BaseChatMessage<MessagesChatParticipant>> messages) {
    JSONArray messagesArray = new JSONArray();
    for (BaseChatMessage<MessagesChatParticipant> message : messages) {
      ChatMessageSerializer apiChatMessage =
          new ChatMessageSerializer(message.getFrom().getChatParticipantName(), message.getText());
      messagesArray.put(apiChatMessage.toJsonObject());
    }
    return messagesArray;
  }

  /**
   * Content is an array holding one text block, e.g.
   * {"role":"user","content":[{"type":"text","text":"Hi"}]}.
   */
  private JSONObject toJsonObject() {
    return new JSONObject()
        .put("role", role)
        .put("content", new JSONArray().put(new JSONObject()
            .put("type", "text")
            .put("text", content)));
  }
}
