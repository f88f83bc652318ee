/*
 * Builds a MessagesConfiguration from a raw key/value map in a fixed order. It first rejects any
 * key outside the five known names. It then copies each present value into one builder created per
 * call, range-checking top_p and top_k along the way, and finally requires that max_tokens was
 * present before building. Each failure is a RuntimeException, or a ClassCastException from a
 * cast, raised before build is reached.
 */
package com.talsatra.copilot.providers.messages;

import com.talsatra.copilot.providers.configuration.CopilotConfigurationMapper;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns a raw key/value configuration map into a MessagesConfiguration. Values must already have
 * the types the casts expect: any Number for top_p, Integer for top_k and max_tokens, List
 * of String for stop_sequences, String for anthropic_version. Any other type fails with
 * ClassCastException.
 */
public class MessagesConfigurationMapper implements CopilotConfigurationMapper<MessagesConfiguration> {
  public static final String TOP_P = "top_p";
  public static final String TOP_K = "top_k";
  public static final String STOP_SEQUENCES = "stop_sequences";
  public static final String MAX_TOKENS = "max_tokens";
  public static final String ANTHROPIC_VERSION = "anthropic_version";

  /**
   * Set.of makes an immutable set, and validateKeys compares names exactly, so "Top_P" or
   * "maxTokens" are rejected as unrecognized.
   */
  private static final Set<String> VALID_KEYS = Set.of(TOP_P, TOP_K, STOP_SEQUENCES, MAX_TOKENS, ANTHROPIC_VERSION);

  @Override
  public MessagesConfiguration map(Map<String, Object> configuration) {
    MessagesConfiguration.Builder configBuilder = new MessagesConfiguration.Builder();
    boolean maxTokensSpecified = false;

    // Runs before any cast, so an unknown key fails with its name in the message even when other
    // values have the wrong types.
    validateKeys(configuration);

    resolveTopP(configuration, configBuilder);
    resolveTopK(configuration, configBuilder);
    resolveStopSequences(configuration, configBuilder);
    maxTokensSpecified = resolveMaxTokens(configuration, configBuilder, maxTokensSpecified);
    resolveAnthropicVersion(configuration, configBuilder);

    // Checked only after every resolver has run, so an out-of-range top_p or top_k is reported
    // ahead of a missing max_tokens; an empty map passes key validation and fails here.
    if (!maxTokensSpecified) {
      throw new RuntimeException("All MessagesConfigurations need a max_token, but none were specified. " +
          "Provide a value for max_tokens within your configuration.");
    }

    return configBuilder.build();
  }

  private static void resolveAnthropicVersion(Map<String, Object> configItem, MessagesConfiguration.Builder configBuilder) {
    if (configItem.containsKey(ANTHROPIC_VERSION)) {
      configBuilder.anthropicVersion(AnthropicVersions.fromString((String) configItem.get(ANTHROPIC_VERSION)));
    }
  }

  private static boolean resolveMaxTokens(Map<String, Object> configItem, MessagesConfiguration.Builder configBuilder, boolean maxTokensSpecified) {
    if (configItem.containsKey(MAX_TOKENS)) {
      configBuilder.maxTokens((Integer) configItem.get(MAX_TOKENS));
      maxTokensSpecified = true;
    }
    return maxTokensSpecified;
  }

  private static void resolveStopSequences(Map<String, Object> configItem, MessagesConfiguration.Builder configBuilder) {
    if (configItem.containsKey(STOP_SEQUENCES)) {
      configBuilder.stopSequences((List<String>) configItem.get(STOP_SEQUENCES));
    }
  }

  private static void resolveTopK(Map<String, Object> configItem, MessagesConfiguration.Builder configBuilder) {
    if (configItem.containsKey(TOP_K)) {
      // Unboxing the cast value means a top_k key mapped to null throws NullPointerException.
      int topKValue = (Integer) configItem.get(TOP_K);
      // Bounds are inclusive: 0 and 500 pass, while -1 and 501 throw.
      if (topKValue < 0 || topKValue > 500) {
        throw new RuntimeException("top_k must be between 0 and 500, inclusive. Specified value: " + topKValue);
      }
      configBuilder.topK(topKValue);
    }
  }

  private static void resolveTopP(Map<String, Object> configItem, MessagesConfiguration.Builder configBuilder) {
    if (configItem.containsKey(TOP_P)) {
      // Accepts any Number, so Double 0.75 becomes 0.75f and Integer 1 becomes 1.0f; the range
      // check below runs on the float.
      float topPValue = ((Number) configItem.get(TOP_P)).floatValue();
      if (topPValue < 0 || topPValue > 1) {
        throw new RuntimeException("top_p must be between 0 and 1, inclusive. Specified value: " + topPValue);
      }
      configBuilder.topP(topPValue);
    }
  }

  private static void validateKeys(Map<String, Object> configItem) {
    for (String key : configItem.keySet()) {
      if (!VALID_KEYS.contains(key)) {
        throw new RuntimeException("Configuration contained an unrecognized field when resolving to a MessagesConfiguration, key name: " + key);
      }
    }
  }
}
