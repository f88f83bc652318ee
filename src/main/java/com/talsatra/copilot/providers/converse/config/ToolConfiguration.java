package com.talsatra.copilot.providers.converse.config;

import java.util.List;
import java.util.Optional;

public class ToolConfiguration {

  private final List<Tool> tools;
  private final Optional<ToolChoice> choice;

  /**
   * tools is kept as given and may be null or empty; only choice is wrapped in Optional.
   */
  public ToolConfiguration(Builder builder) {
    this.tools = builder.tools;
    this.choice = Optional.ofNullable(builder.choice);
  }

  public static Builder builder() {
    return new Builder();
  }

  public List<Tool> getTools() {
    return tools;
  }

  public Optional<ToolChoice> getChoice() {
    return choice;
  }

  /**
   * tools() and choice() are package-private while build() is public. Outside this package,
   * build() therefore gives null tools and an empty choice.
   */
  public static class Builder {

    private List<Tool> tools;
    private ToolChoice choice;

    /**
     * <p>
     * An array of tools that you want to allow the model to use.
     * </p>
     */
    Builder tools(List<Tool> tools) {
      this.tools = tools;
      return this;
    }

    /**
     * <p>
     * How the model chooses which tool to request.
     * </p>
     */
    Builder choice(ToolChoice choice) {
      this.choice = choice;
      return this;
    }

    public ToolConfiguration build() {
      return new ToolConfiguration(this);
    }
  }
}
