package com.talsatra.copilot.consumer.bridge;

/**
 * Constants related to aiservices-copilot consumers.
 */
public final class ConsumerConstants {

    /**
     * The name of the configOverride copilot request bridge bean.
     */
    public static final String CONFIG_OVERRIDE_COPILOT_REQUEST_BRIDGE_BEAN = "configOverrideCopilotRequestBridge";

    /**
     * Holds only static constants; the private constructor blocks instantiation and the final
     * class blocks subclassing.
     */
    private ConsumerConstants() {
        // uninstantiable
    }
}
