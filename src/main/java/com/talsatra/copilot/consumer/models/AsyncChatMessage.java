/*
 * Pairs a sender and recipient with a CompletableFuture<Void> in the text slot. It can be made
 * through its constructors or through a Builder whose public fields feed the same constructor.
 * Equality and hash cover the two participants and the future.
 */
package com.talsatra.copilot.consumer.models;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

public class AsyncChatMessage {
  private final ChatParticipant from;
  private final ChatParticipant to;
  private final CompletableFuture<Void> text;

  public ChatParticipant getFrom() {
    return this.from;
  }

  public ChatParticipant getTo() {
    return this.to;
  }

  public CompletableFuture<Void> getText() {
    return this.text;
  }

  /**
   * Strings go through ChatParticipant.fromString, which matches names case-insensitively. It
   * returns null for an empty string and throws IllegalArgumentException for an unknown name such
   * as "bot".
   */
  public AsyncChatMessage(String from, String to, CompletableFuture<Void> text) {
    this(ChatParticipant.fromString(from), ChatParticipant.fromString(to), text);
  }

  public AsyncChatMessage(ChatParticipant from, ChatParticipant to, CompletableFuture<Void> text) {
    this.from = from;
    this.to = to;
    this.text = text;
  }

  public AsyncChatMessage(
      ChatParticipant from, ChatParticipant to, CompletableFuture<Void> text, boolean isAnswerType) {
    this(from, to, text);
  }

  public AsyncChatMessage(Builder builder) {
    this(builder.from, builder.to, builder.text);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AsyncChatMessage message = (AsyncChatMessage) o;
    // Participants are enum constants, so == is enough. CompletableFuture keeps Object's equals,
    // so two messages match only when they share the same future instance.
    return this.getFrom() == message.getFrom()
        && this.getTo() == message.getTo()
        && Objects.equals(this.getText(), message.getText());
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.getFrom(), this.getTo(), this.getText());
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    public ChatParticipant from;
    public ChatParticipant to;
    public CompletableFuture<Void> text;

    public Builder from(ChatParticipant from) {
      this.from = from;
      return this;
    }

    public Builder to(ChatParticipant to) {
      this.to = to;
      return this;
    }

    public Builder text(CompletableFuture<Void> text) {
      this.text = text;
      return this;
    }

    public AsyncChatMessage build() {
      return new AsyncChatMessage(this);
    }
  }
}
