/*
 * One entry of a chunk's choices list; the listener appends delta content and compares
 * finish_reason with the stop constant to decide when the stream ends.
 */
package com.talsatra.copilot.consumer.models;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class CopilotResponseChoice {
  @SuppressFBWarnings("UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD")
  public int index;
  @SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
  public CopilotResponseMessage message;

  @SuppressFBWarnings("UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD")
  public CopilotResponseDelta delta;

  @SuppressFBWarnings("UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD")
  public String finish_reason;
}
