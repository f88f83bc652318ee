/*
 * Describes one tool by name, input schema map and optional description, assembled through
 * Builder. build() applies no checks, so the name and schema reach the object exactly as set,
 * possibly null.
 */
package com.talsatra.copilot.providers.converse.config;

import java.util.Map;
import java.util.Optional;

public class ToolSpecification {

  private final Map<String, Object> toolInputSchema;
  private final String name;
  private final Optional<String> description;

  public ToolSpecification(Builder builder) {
    // The schema map is stored as the same reference the builder received, so later changes to
    // that map show through getToolInputSchema.
    this.toolInputSchema = builder.toolInputSchema;
    this.name = builder.name;
    // Only the description is wrapped; a missing one gives Optional.empty(), while getName and
    // getToolInputSchema may return null.
    this.description = Optional.ofNullable(builder.description);
  }

  public static Builder builder() {
    return new Builder();
  }

  public Map<String, Object> getToolInputSchema() {
    return toolInputSchema;
  }

  public String getName() {
    return name;
  }

  public Optional<String> getDescription() {
    return description;
  }

  public static class Builder {

    private Map<String, Object> toolInputSchema;
    private String name;
    private String description;


    /**
     * <p>
     * The JSON schema for the tool.
     * </p>
     */
    public Builder toolInputSchema(Map<String, Object> toolInputSchema) {
      this.toolInputSchema = toolInputSchema;
      return this;
    }

    /**
     * <p>
     * The name for the tool.
     * </p>
     */
    public Builder name(String name) {
      this.name = name;
      return this;
    }

    /**
     * <p>
     * The description for the tool.
     * </p>
     */
    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public ToolSpecification build() {
      return new ToolSpecification(this);
    }
  }
}
