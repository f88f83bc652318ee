/*
 * Incremental part of a choice; the listener appends content to the data store for each event.
 */
package com.talsatra.copilot.consumer.models;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class CopilotResponseDelta {
  @SuppressFBWarnings("UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD")
  public String role;
  @SuppressFBWarnings("UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD")
  public String content;
}
