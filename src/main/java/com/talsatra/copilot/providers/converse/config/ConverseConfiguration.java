package com.talsatra.copilot.providers.converse.config;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The <code>ConverseConfiguration</code> class defines the configuration properties for a Bedrock Converse
 * API request. This class encapsulates various optional configurations that can be applied to the request.
 */
public final class ConverseConfiguration {

  /**
   * Every field is an Optional that is never null. The builder starts each at Optional.empty() and
   * its setters wrap with ofNullable, so an unset field and one set to null both read as empty.
   */
  private final Optional<Object> additionalModelRequestFields;
  private final Optional<List<String>> additionalModelResponseFieldPaths;
  private final Optional<GuardrailConfiguration> guardrailConfig;
  private final Optional<InferenceConfiguration> inferenceConfig;
  private final Optional<PerformanceConfiguration> performanceConfig;
  private final Optional<Map<String, String>> requestMetadata;
  private final Optional<List<SystemContentBlock>> system;
  private final Optional<ToolConfiguration> toolConfig;

  /**
   * Takes the builder's Optionals as they are. The lists and maps inside are shared with the
   * caller, so later changes to them show through the getters.
   */
  private ConverseConfiguration(Builder builder) {
    this.additionalModelRequestFields = builder.additionalModelRequestFields;
    this.additionalModelResponseFieldPaths = builder.additionalModelResponseFieldPaths;
    this.guardrailConfig = builder.guardrailConfig;
    this.inferenceConfig = builder.inferenceConfig;
    this.performanceConfig = builder.performanceConfig;
    this.requestMetadata = builder.requestMetadata;
    this.system = builder.system;
    this.toolConfig = builder.toolConfig;
  }

  /**
   * Held as Object so any model-specific request shape can pass through. Nothing here checks that
   * it is a JSON object.
   */
  public Optional<Object> getAdditionalModelRequestFields() {
    return additionalModelRequestFields;
  }

  public Optional<List<String>> getAdditionalModelResponseFieldPaths() {
    return additionalModelResponseFieldPaths;
  }

  public Optional<GuardrailConfiguration> getGuardrailConfig() {
    return guardrailConfig;
  }

  public Optional<InferenceConfiguration> getInferenceConfig() {
    return inferenceConfig;
  }

  public Optional<PerformanceConfiguration> getPerformanceConfig() {
    return performanceConfig;
  }

  public Optional<Map<String, String>> getRequestMetadata() {
    return requestMetadata;
  }

  public Optional<List<SystemContentBlock>> getSystem() {
    return system;
  }

  public Optional<ToolConfiguration> getToolConfig() {
    return toolConfig;
  }

  public static class Builder {

    /**
     * Starting at Optional.empty() keeps every getter non-null, even when build() is called
     * without any setter.
     */
    private Optional<Object> additionalModelRequestFields = Optional.empty();
    private Optional<List<String>> additionalModelResponseFieldPaths = Optional.empty();
    private Optional<GuardrailConfiguration> guardrailConfig = Optional.empty();
    private Optional<InferenceConfiguration> inferenceConfig = Optional.empty();
    private Optional<PerformanceConfiguration> performanceConfig = Optional.empty();
    private Optional<Map<String, String>> requestMetadata = Optional.empty();
    private Optional<List<SystemContentBlock>> system = Optional.empty();
    private Optional<ToolConfiguration> toolConfig = Optional.empty();

    /**
     * A JSON object that contains model-specific inference parameters. This field allows you to
     * pass any additional parameters that the model supports, beyond the standard inference parameters
     * provided by the inferenceConfig field.
     *
     * @param additionalModelRequestFields a JSON object containing model-specific inference parameters
     */
    public Builder additionalModelRequestFields(Object additionalModelRequestFields) {
      // Passing null clears a value set earlier, since ofNullable turns it into Optional.empty().
      this.additionalModelRequestFields = Optional.ofNullable(additionalModelRequestFields);
      return this;
    }

    /**
     * An array of JSON pointers that contain paths to additional model response fields. These
     * fields correspond to parameters that the model returns in the response, beyond the standard
     * response fields returned by the converse operation.
     *
     * @param additionalModelResponseFieldPaths a list of JSON pointers representing paths
     */
    public Builder additionalModelResponseFieldPaths(List<String> additionalModelResponseFieldPaths) {
      this.additionalModelResponseFieldPaths = Optional.ofNullable(additionalModelResponseFieldPaths);
      return this;
    }

    /**
     * Configuration information for a guardrail that you use with the Converse operation.
     *
     * @param guardrailConfig the guardrail configuration to associate with the converse request
     */
    public Builder guardrailConfig(GuardrailConfiguration guardrailConfig) {
      this.guardrailConfig = Optional.ofNullable(guardrailConfig);
      return this;
    }

    /**
     * Inference parameters to pass to the model.
     *
     * @param inferenceConfig the inference configuration for the model
     */
    public Builder inferenceConfig(InferenceConfiguration inferenceConfig) {
      this.inferenceConfig = Optional.ofNullable(inferenceConfig);
      return this;
    }

    /**
     * Model performance settings for the request.
     *
     * @param performanceConfig the performance configuration for the model
     */
    public Builder performanceConfig(PerformanceConfiguration performanceConfig) {
      this.performanceConfig = Optional.ofNullable(performanceConfig);
      return this;
    }

    /**
     * Additional metadata to associate with the request.
     *
     * @param requestMetadata a map of metadata to be added to the request
     */
    public Builder requestMetadata(Map<String, String> requestMetadata) {
      this.requestMetadata = Optional.ofNullable(requestMetadata);
      return this;
    }

    /**
     * An optional system prompt for the request.
     *
     * @param system a list of {@link SystemContentBlock} to include in the system prompt
     */
    public Builder system(List<SystemContentBlock> system) {
      this.system = Optional.ofNullable(system);
      return this;
    }

    /**
     * Configuration information for the tools that the model can use when generating a response.
     *
     * @param toolConfig the tool configuration to associate with the request
     */
    public Builder toolConfig(ToolConfiguration toolConfig) {
      this.toolConfig = Optional.ofNullable(toolConfig);
      return this;
    }

    /**
     * No field is required, so build() never throws. Calling it again on the same builder gives a
     * new instance that shares the same Optionals.
     */
    public ConverseConfiguration build() {
      return new ConverseConfiguration(this);

    }
  }
}
