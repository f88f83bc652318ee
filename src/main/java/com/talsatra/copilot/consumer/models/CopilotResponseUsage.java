/*
 * Token counts carried on a response chunk, filled by Gson from fields with the same names; the
 * listener does not read them.
 */
package com.talsatra.copilot.consumer.models;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class CopilotResponseUsage {
  @SuppressFBWarnings("UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD")
  public int promptTokens;
  @SuppressFBWarnings("UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD")
  public int completionTokens;
  @SuppressFBWarnings("UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD")
  public int totalTokens;
}
