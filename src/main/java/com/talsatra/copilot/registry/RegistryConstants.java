/*
 * Holds one shared string constant; the private constructor blocks instantiation.
 */
package com.talsatra.copilot.registry;

public final class RegistryConstants {
  public static final String PRIMARY_COPILOT_REGISTRY_BEAN = "primaryCopilotRegistry";

  private RegistryConstants() {}
}
