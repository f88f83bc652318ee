/*
 * Wraps an optional tool specification, filled in through Builder and read back through
 * getToolSpec.
 */
package com.talsatra.copilot.providers.converse.config;

import java.util.Optional;

public class Tool {

  private final Optional<ToolSpecification> toolSpec;

  public Tool(Builder builder) {
    // When toolSpec was never set, or was set to null, this stores Optional.empty() rather than
    // null.
    this.toolSpec = Optional.ofNullable(builder.toolSpec);
  }

  public static Builder builder() {
    return new Builder();
  }

  public Optional<ToolSpecification> getToolSpec() {
    return toolSpec;
  }

  public static class Builder {

    private ToolSpecification toolSpec;


    /**
     * <p>
     * The specification for the tool.
     * </p>
     */
    public Builder toolSpec(ToolSpecification toolSpec) {
      this.toolSpec = toolSpec;
      return this;
    }

    public Tool build() {
      return new Tool(this);
    }
  }
}
