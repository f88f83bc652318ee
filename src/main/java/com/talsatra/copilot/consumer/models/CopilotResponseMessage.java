/*
 * Full message form of a choice, holding role and content; the listener reads the delta instead
 * and never this message.
 */
package com.talsatra.copilot.consumer.models;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class CopilotResponseMessage {
  @SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
  public String role;
  @SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
  public String content;
}
