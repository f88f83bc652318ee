/*
 * Wraps one optional latency string for model performance, built through Builder; an unset or null
 * latency yields an empty Optional from getLatency.
 */
package com.talsatra.copilot.providers.converse.config;

import java.util.Optional;

public class PerformanceConfiguration {

  private final Optional<String> latency;

  public PerformanceConfiguration(Builder builder) {
    latency = Optional.ofNullable(builder.latency);
  }

  public static Builder builder() {
    return new Builder();
  }

  public Optional<String> getLatency() {
    return latency;
  }

  public static class Builder {

    private String latency;

    public Builder latency(String latency) {
      this.latency = latency;
      return this;

    }

    /**
     * No checks are made, so build() accepts any latency value, including none.
     */
    public PerformanceConfiguration build() {
      return new PerformanceConfiguration(this);

    }
  }
}
