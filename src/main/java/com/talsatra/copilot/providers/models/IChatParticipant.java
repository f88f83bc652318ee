/*
 * Common type for chat participants, exposing only a participant name.
 */
package com.talsatra.copilot.providers.models;

public interface IChatParticipant {
    String getChatParticipantName();
}
