/*
 * Holds one chat turn as sender, recipient and text, plus a transient answer-type flag set only by
 * the four-argument constructors. NULL_CHAT_MESSAGE is a shared placeholder from SYSTEM to SYSTEM
 * with empty text. Equality and hash use sender, recipient and text only, so the flag never
 * affects matching.
 */
package com.talsatra.copilot.consumer.models;

import java.io.Serializable;
import java.util.Objects;

public class ChatMessage implements Serializable {
  private static final long serialVersionUID = 1L;
  /**
   * Being transient, the flag is not written on serialization, so a deserialized message reads
   * false.
   */
  private transient boolean isAnswerType = false;
  private final ChatParticipant from;
  private final ChatParticipant to;
  private final String text;

  public static final ChatMessage NULL_CHAT_MESSAGE =
      new ChatMessage.Builder()
          .from(ChatParticipant.SYSTEM)
          .to(ChatParticipant.SYSTEM)
          .text("")
          .build();

  public ChatParticipant getFrom() {
    return this.from;
  }

  public ChatParticipant getTo() {
    return this.to;
  }

  public String getText() {
    return this.text;
  }

  /**
   * An empty participant string gives a null participant, and an unknown one such as "bot" throws
   * IllegalArgumentException.
   */
  public ChatMessage(String from, String to, String text) {
    this(ChatParticipant.fromString(from), ChatParticipant.fromString(to), text);
  }

  public ChatMessage(String from, String to, String text, boolean isAnswerType) {
    this(ChatParticipant.fromString(from), ChatParticipant.fromString(to), text, isAnswerType);
  }

  public ChatMessage(ChatParticipant from, ChatParticipant to, String text) {
    this.from = from;
    this.to = to;
    this.text = text;
    this.isAnswerType = false;
  }

  public ChatMessage(ChatParticipant from, ChatParticipant to, String text, boolean isAnswerType) {
    this(from, to, text);
    // The flag is set after delegating because the three-argument constructor resets it to false.
    this.isAnswerType = isAnswerType;
  }

  public boolean getIsAnswerType() {
    return isAnswerType;
  }

  /**
   * The Builder has no flag, so messages it builds always report false from getIsAnswerType.
   */
  public ChatMessage(Builder builder) {
    this(builder.from, builder.to, builder.text);
  }

  public static class Builder {
    public ChatParticipant from;
    public ChatParticipant to;
    public String text;

    public Builder from(ChatParticipant from) {
      this.from = from;
      return this;
    }

    public Builder to(ChatParticipant to) {
      this.to = to;
      return this;
    }

    public Builder text(String text) {
      this.text = text;
      return this;
    }

    public ChatMessage build() {
      return new ChatMessage(this);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ChatMessage message = (ChatMessage) o;
    return this.getFrom() == message.getFrom()
        && this.getTo() == message.getTo()
        && Objects.equals(this.getText(), message.getText());
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.getFrom(), this.getTo(), this.getText());
  }
}
