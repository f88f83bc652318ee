package com.talsatra.copilot.consumer.models;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the possible participants in the chat. USER is the user, LLM is the model, SYSTEM is
 * the copilot handler.
 */
public enum ChatParticipant {
  @SerializedName("user")
  USER("user"),

  @SerializedName("system")
  SYSTEM("system"),

  @SerializedName("llm")
  LLM("llm");

  /**
   * Names match the SerializedName values, so Gson and fromString accept the same spellings;
   * fromString also ignores case.
   */
  private final String participantName;

  ChatParticipant(final String participantName) {
    this.participantName = participantName;
  }

  public String getChatParticipantName() {
    return participantName;
  }

  /**
   * Converts a string representation of a chat participant to its corresponding enum value. This
   * method performs a case-insensitive match.
   *
   * @param s the string representation of the chat participant to be converted
   * @return the ChatParticipant corresponding to the given string
   * @throws IllegalArgumentException if the input string does not match any ChatParticipant
   */
  public static ChatParticipant fromString(String s) {
    // Empty input returns null instead of throwing, while null input throws NullPointerException
    // at isEmpty.
    if (s.isEmpty()) {
      return null;
    }

    for (ChatParticipant value : ChatParticipant.values()) {
      if (value.getChatParticipantName().equalsIgnoreCase(s)) {
        return value;
      }
    }
    throw new IllegalArgumentException("Invalid string provided to fromString");
  }
}
