/*
 * Counts tokens either in a Value or in plain string content.
 */
package com.talsatra.copilot.providers.token;

import com.appiancorp.core.expr.portable.Value;

public interface CopilotTokenCounter {
    int getTokenCount(Value value);
    int getTokenCount(String content);
}
