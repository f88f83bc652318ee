package com.talsatra.copilot.providers;

/**
 * The goal of the interface is to provide the appropriate copilot ID to be used by the consumer depending on the
 * consumer's specification.
 */
public interface CopilotIdPicker {

    /**
     * The function of this method is to read copilot IDs from Copilots and return the name of the copilot ID that
     * fits specific criteria and/or is supported by the consumer.
     *
     * @param copilotIds The IDs of the Copilots the methods will iterate through to select the appropriate one.
     * @return A Copilot ID that is selected by the implementation of the interface to be returned to the user
     */
    String pickSupportedCopilotId(final Iterable<String> copilotIds);
}
