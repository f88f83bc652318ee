package com.talsatra.copilot.consumer.bridge;

import com.talsatra.copilot.consumer.bridge.async.CopilotAsyncCompletionSubscriber;
import com.talsatra.copilot.consumer.capability.ModelCapabilities;

import software.amazon.awssdk.regions.Region;

/**
 * Entry point for copilot completions: a blocking send, a send streamed to a subscriber, and a
 * deprecated legacy send. It also checks whether a model is supported in a region.
 */
public interface CopilotRequestBridge {

    /**
     * Send a completion request to a copilot, waits for it to complete and returns the response from the LLM.
     */
    CopilotSendResult sendCopilotCompletionRequest(CopilotSendRequest request);

    /**
     * Send an async completion request with a subscriber.
     */
    AsyncCopilotSendResult sendAsyncCopilotCompletionRequest(CopilotSendRequest request, CopilotAsyncCompletionSubscriber subscriber, String streamingId);

    /**
     * @deprecated Use the other send method
     */
    @Deprecated
    String legacyAsyncSendCopilotCompletionRequest(CopilotSendRequest request);

    /**
     * Checks whether the given model is supported in the given region and with the required capabilities.
     *
     * @param copilotId The id of the copilot whose model to check support for.
     * @param region The AWS region to check for model support.
     * @param capabilities The requested capabilities to check for.
     * @return Whether the provided model is supported in the given region with the given capabilities.
     */
    boolean isSupported(String copilotId, Region region, ModelCapabilities capabilities);
}
