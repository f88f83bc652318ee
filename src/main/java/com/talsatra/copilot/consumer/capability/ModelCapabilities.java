/*
 * Holds a model's maximum input context window and whether it is gated, and tests itself against a
 * required set through hasCapabilities.
 */
package com.talsatra.copilot.consumer.capability;

/**
 * A class that represent a set of model capabilities.
 *
 */
public class ModelCapabilities {
  private final int maxInputContextWindow;
  private final boolean isGated;

  public ModelCapabilities(final Builder builder) {
    this.maxInputContextWindow = builder.maxInputContextWindow;
    // A gated flag left unset on the builder becomes false.
    this.isGated = builder.isGated != null ? builder.isGated : false;
  }

  public static Builder builder() {
    return new Builder();
  }

  public int getMaxInputContextWindow() {
    return this.maxInputContextWindow;
  }

  public boolean isGated() {
    return this.isGated;
  }

  /**
   * Treats input as the requirement. A positive required window must fit: a 100000 window fails a
   * 200000 requirement, while a requirement of zero or less skips the check. A gated model fails
   * any ungated requirement.
   */
  public boolean hasCapabilities(final ModelCapabilities input) {
    if (input.maxInputContextWindow > 0 && this.maxInputContextWindow < input.maxInputContextWindow) {
      return false;
    }
    if (!input.isGated && this.isGated) {
      return false;
    }
    return true;
  }

  public static class Builder {
    private Boolean isGated;
    private int maxInputContextWindow;

    public Builder() {}

    public Builder maxInputContextWindow(final int maxInputContextWindow) {
      this.maxInputContextWindow = maxInputContextWindow;
      return this;
    }

    public Builder isGated(final Boolean isGated) {
      this.isGated = isGated;
      return this;
    }

    public ModelCapabilities build() {
      return new ModelCapabilities(this);
    }
  }
}
