package com.talsatra.copilot.providers.converse.config;

import java.util.Optional;

public class ToolChoice {

  private final Choice choice;
  private final Optional<String> toolName;

  /**
   * choice is stored as given and may be null. toolName becomes Optional.empty() when unset.
   */
  public ToolChoice(Builder builder) {
    this.choice = builder.choice;
    this.toolName = Optional.ofNullable(builder.toolName);
  }

  public static Builder builder() {
    return new Builder();
  }

  public Choice getChoice() {
    return choice;
  }

  public Optional<String> getToolName() {
    return toolName;
  }

  public enum Choice {
    ANY,
    AUTO,
    TOOL

  }

  /**
   * The setters and build() are package-private, so only code in this package can build a
   * ToolChoice through the builder. The public constructor can still be called from elsewhere.
   */
  public static class Builder {

    private Choice choice;
    private String toolName;

    /**
     * <p>
     * How the model chooses whether and which tool to request.
     * </p>
     */
    Builder choice(Choice choice) {
      this.choice = choice;
      return this;
    }

    /**
     * <p>
     * The name of the tool to request.
     * </p>
     */
    Builder toolName(String toolName) {
      this.toolName = toolName;
      return this;
    }

    ToolChoice build() {
      return new ToolChoice(this);
    }
  }
}
