/*
 * Resolves text to the single supported Anthropic version constant. fromString first compares the
 * text with each stored version string, ignoring case. If none match, it accepts the constant's
 * name instead, and otherwise throws.
 */
package com.talsatra.copilot.providers.messages;

/**
 * Specifies the version of Anthropic to use for the model.
 */
public enum AnthropicVersions {
  LATEST_SUPPORTED("bedrock-2023-05-31");

  private final String version;

  AnthropicVersions(String version) {
    this.version = version;
  }

  public String getVersion() {
    return this.version;
  }

  public static AnthropicVersions fromString(String text) {
    for (AnthropicVersions v : AnthropicVersions.values()) {
      // A null text matches nothing here or below, so it reaches the throw.
      if (v.version.equalsIgnoreCase(text)) {
        return v;
      }
    }
    if ("latest_supported".equalsIgnoreCase(text)) {
      return LATEST_SUPPORTED;
    }
    throw new IllegalArgumentException("No constant with text " + text + " found");
  }
}
