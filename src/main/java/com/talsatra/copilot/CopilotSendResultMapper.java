/*
 * Converts a synchronous send result into a CopilotMessage Value holding the sender role and the
 * message text.
 */
package com.talsatra.copilot;

import com.talsatra.copilot.consumer.bridge.CopilotSendResult;
import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.type.cdt.value.CopilotMessage;

public final class CopilotSendResultMapper {
    private CopilotSendResultMapper() {
    }

    public static com.appiancorp.core.expr.portable.Value toValue(CopilotSendResult copilotSendResult) {
        CopilotMessage result = new CopilotMessage();
        if(copilotSendResult.getChatMessage() != null) {
            result.setRole(copilotSendResult.getChatMessage().getFrom().toString());
            result.setContent(copilotSendResult.getChatMessage().getText());
        } else {
            result.setRole(null);
            result.setContent(null);
        }
        return result.toValue();
    }
}
