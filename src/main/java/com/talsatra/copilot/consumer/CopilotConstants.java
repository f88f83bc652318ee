/*
 * String constants for an assistant role name and for parsing a streamed response, with its id and
 * data line prefixes, id separator, end signal and stop value.
 */
package com.talsatra.copilot.consumer;

public final class CopilotConstants {

  public static final String ROLE_ASSISTANT = "assistant";
  public static final String STREAM_ID_PREFIX = "id: ";
  public static final String STREAM_ID_SEPARATOR = ";";
  public static final String STREAM_DATA_PREFIX = "data: ";
  public static final String STREAM_END_SIGNAL = "[DONE]";
  public static final String STREAM_STOP = "stop";

  private CopilotConstants() {
    // prevent instantiation of constants class
  }
}
