/*
 * Expression function that returns the highest model the client reports. The result is cached in a
 * static volatile field shared by every instance, so the client is asked only while that cache is
 * empty. The invalidate reaction clears the cache through the package-private reset, and the next
 * eval then asks the client again.
 */
package com.talsatra.copilot.providers.shared.functions;

import com.talsatra.copilot.providers.clients.CopilotClient;
import com.talsatra.copilot.providers.shared.CopilotClientSupplier;
import com.appiancorp.core.expr.TalsatraScriptContext;
import com.appiancorp.core.expr.Domain;
import com.appiancorp.core.expr.EvalPath;
import com.appiancorp.core.expr.Id;
import com.appiancorp.core.expr.exceptions.ScriptException;
import com.appiancorp.core.expr.fn.Function;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;

public class GetSupportedCopilotModelFunction extends Function {

    public static final Id FN_ID = new Id(Domain.SYS, "getSupportedCopilotModel");
    private static final long serialVersionUID = 1L;
    /**
     * Because the field is static, one value serves all instances in the class loader; because it
     * is volatile, a value written by one thread is seen by later reads on other threads.
     */
    private static volatile String highestSupportedModel;

    static void resetHighestSupportedModel() {
        GetSupportedCopilotModelFunction.highestSupportedModel = null;
    }

    private final transient CopilotClientSupplier supplier;

    public GetSupportedCopilotModelFunction(CopilotClientSupplier supplier) {
        this.supplier = supplier;
    }

    @Override
    public String[] getKeywords() {
        return new String[] {
                "endpoint",
                "apiKey"
        };
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, TalsatraScriptContext context) throws ScriptException {
        // The client is fetched on every call, even when the cached model is returned.
        CopilotClient client = supplier.getGptClient();

        // If the client returns null, the cache stays empty and the next call asks again. The field
        // is read once, so a reset on another thread cannot change what this call returns.
        String model = highestSupportedModel;
        if (model == null) {
            model = client.determineHighestSupportedModel();
            highestSupportedModel = model;
        }

        return Type.STRING.valueOf(model);
    }
}
