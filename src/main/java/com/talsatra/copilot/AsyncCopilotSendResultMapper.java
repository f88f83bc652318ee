/*
 * Builds a CopilotMessage Value for an asynchronous send. It carries the streaming id and the
 * sender role, and its content is left null.
 */
package com.talsatra.copilot;

import com.talsatra.copilot.consumer.bridge.AsyncCopilotSendResult;
import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.type.cdt.value.CopilotMessage;

public final class AsyncCopilotSendResultMapper {
    private AsyncCopilotSendResultMapper() {
    }

    public static com.appiancorp.core.expr.portable.Value toValue(AsyncCopilotSendResult copilotSendResult, String streamingId) {
        CopilotMessage result = new CopilotMessage();
        result.setStreamingUuid(streamingId);
        result.setRole(copilotSendResult.getChatMessage().getFrom().toString());
        result.setContent(null);
        return result.toValue();
    }
}
