/*
 * Holds an immutable guardrail setting made of a required identifier and version plus an optional
 * trace value. Callers get a Builder from builder(), set the fields in any order, then call
 * build(), which checks the two required strings before the private constructor copies them.
 */
package com.talsatra.copilot.providers.converse.config;

import java.util.Optional;

/**
 * The <code>GuardrailConfiguration</code> class defines the configuration for a guardrail
 * when using the Bedrock Converse API.
 */
public final class GuardrailConfiguration {

  private final String guardrailIdentifier;
  private final String guardrailVersion;
  private final Optional<String> trace;

  private GuardrailConfiguration(Builder builder) {
    this.guardrailIdentifier = builder.guardrailIdentifier;
    this.guardrailVersion = builder.guardrailVersion;
    // A null trace becomes Optional.empty(), so getTrace never returns null, even when setTrace
    // was never called.
    this.trace = Optional.ofNullable(builder.trace);
  }

  public static Builder builder() {
    return new Builder();
  }

  public String getGuardrailIdentifier() {
    return guardrailIdentifier;
  }

  public String getGuardrailVersion() {
    return guardrailVersion;
  }

  public Optional<String> getTrace() {
    return trace;
  }

  public static class Builder {

    private String guardrailIdentifier;
    private String guardrailVersion;
    private String trace;

    /**
     * The identifier for the guardrail.
     */
    public Builder setGuardrailIdentifier(String guardrailIdentifier) {
      this.guardrailIdentifier = guardrailIdentifier;
      return this;
    }

    /**
     * The version of the guardrail.
     */
    public Builder setGuardrailVersion(String guardrailVersion) {
      this.guardrailVersion = guardrailVersion;
      return this;
    }

    /**
     * The trace behavior for the guardrail.
     */
    public Builder setTrace(String trace) {
      this.trace = trace;
      return this;
    }

    public GuardrailConfiguration build() {
      // Only null is rejected here; empty strings still pass, and the trace may stay unset.
      if (guardrailIdentifier == null || guardrailVersion == null) {
        throw new IllegalStateException("guardrailIdentifier and guardrailVersion cannot be null");
      }
      return new GuardrailConfiguration(this);
    }
  }
}
