/*
 * Reaction that empties the getter function's supported-model cache so that its next evaluation
 * queries the client again; it ignores its arguments and returns a null string.
 */
package com.talsatra.copilot.providers.shared.functions;

import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.core.expr.reaction.ReactionFunction;

public class InvalidateCachedSupportedCopilotModelFunction implements ReactionFunction {

    @Override
    public String getKey() {
        return "invalidate-cached-supported-copilot-model";
    }

    @Override
    public Value activate(Value[] args) {
        GetSupportedCopilotModelFunction.resetHighestSupportedModel();
        return Type.STRING.nullValue();
    }
}
