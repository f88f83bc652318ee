/*
 * Expression function that looks up one streamed entry by key in the injected data store and
 * converts it to an expression value. It is the read side of the store that the cleanup reaction
 * empties.
 */
package com.talsatra.copilot.providers.shared.functions;

import com.talsatra.copilot.consumer.dataStore.CopilotDataStoreValue;
import com.talsatra.copilot.consumer.dataStore.CopilotStreamingDataStore;
import com.appiancorp.core.expr.TalsatraScriptContext;
import com.appiancorp.core.expr.Domain;
import com.appiancorp.core.expr.EvalPath;
import com.appiancorp.core.expr.Id;
import com.appiancorp.core.expr.fn.Function;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;

public class GetCopilotStreamedDataFunction extends Function {

    public static final Id FN_ID = new Id(Domain.SYS, "copilot_getStreamedData");

    private final CopilotStreamingDataStore dataStore;

    public GetCopilotStreamedDataFunction(CopilotStreamingDataStore dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, TalsatraScriptContext context) {
        // Exactly one argument is accepted, and a null key returns a null value before the store
        // is consulted.
        check(args, 1, 1);

        if (args[0].isNull()) {
            return Type.NULL.nullValue();
        }

        // The key is taken with toString, so a value that is not text is looked up by its string
        // form.
        String dataStoreKey = args[0].getValue().toString();
        CopilotDataStoreValue dataStoreValue = dataStore.get(dataStoreKey);
        return dataStoreValue.toValue();
    }
}
