package com.talsatra.copilot.providers.converse.config;

import java.util.List;
import java.util.Optional;

/**
 * The <code>InferenceConfiguration</code> class defines the configuration for an inference
 * request when using the Bedrock Converse API. This class encapsulates various parameters that
 * control the behavior of the model during inference.
 */
public final class InferenceConfiguration {

  /**
   * Each parameter is empty when its setter was never called or was given null, so callers can
   * tell "unset" from a chosen value.
   */
  private final Optional<Integer> maxTokens;
  private final Optional<List<String>> stopSequences;
  private final Optional<Float> temperature;
  private final Optional<Float> topP;

  private InferenceConfiguration(Builder builder) {
    this.maxTokens = Optional.ofNullable(builder.maxTokens);
    this.stopSequences = Optional.ofNullable(builder.stopSequences);
    this.temperature = Optional.ofNullable(builder.temperature);
    this.topP = Optional.ofNullable(builder.topP);
  }

  public static Builder builder() {
    return new Builder();
  }

  public Optional<Integer> getMaxTokens() {
    return maxTokens;
  }

  public Optional<List<String>> getStopSequences() {
    return stopSequences;
  }

  public Optional<Float> getTemperature() {
    return temperature;
  }

  public Optional<Float> getTopP() {
    return topP;
  }

  public static class Builder {

    /**
     * Boxed types let null mean "not set"; the constructor's ofNullable turns it into
     * Optional.empty().
     */
    private Integer maxTokens;
    private List<String> stopSequences;
    private Float temperature;
    private Float topP;

    /**
     * The maximum number of tokens to allow in the generated response.
     */
    public Builder setMaxTokens(Integer maxTokens) {
      // No range check is made here, so zero or negative values reach build() unchanged.
      this.maxTokens = maxTokens;
      return this;
    }

    /**
     * A list of stop sequences. A stop sequence is a sequence of characters that causes the model
     * to stop generating the response.
     */
    public Builder setStopSequences(List<String> stopSequences) {
      // The list is kept by reference, so later changes the caller makes to it show in
      // getStopSequences().
      this.stopSequences = stopSequences;
      return this;
    }

    /**
     * The likelihood of the model selecting higher-probability options while generating a response.
     * A lower value makes the model more likely to choose higher-probability options, while a
     * higher value makes the model more likely to choose lower-probability options.
     */
    public Builder setTemperature(Float temperature) {
      this.temperature = temperature;
      return this;
    }

    /**
     * The percentage of most-likely candidates that the model considers for the next token.
     * For example, if you choose a value of 0.8 for topP, the model selects from the top 80% of the
     * probability distribution of tokens that could be next in the sequence.
     */
    public Builder setTopP(Float topP) {
      this.topP = topP;
      return this;
    }

    /**
     * Never throws. An InferenceConfiguration with all four fields empty is valid.
     */
    public InferenceConfiguration build() {
      return new InferenceConfiguration(this);
    }
  }
}
