/*
 * Declares one lookup that returns the capabilities of a Bedrock model type, taking the AWS region
 * as a second key.
 */
package com.talsatra.copilot.registry.capability;

import com.talsatra.copilot.consumer.capability.BedrockModelType;
import com.talsatra.copilot.consumer.capability.ModelCapabilities;

import software.amazon.awssdk.regions.Region;

public interface CapabilityRegistry {
  ModelCapabilities getCapabilities(BedrockModelType modelType, Region awsRegion);
}
