/*
 * Reaction that deletes entries from the shared streaming data store. activate takes one argument
 * holding an array of keys and removes each key from the store passed in at construction, which is
 * the same kind of store the streamed-data getter reads from.
 */
package com.talsatra.copilot.providers.shared.functions;

import com.talsatra.copilot.consumer.dataStore.CopilotStreamingDataStore;
import com.appiancorp.core.expr.exceptions.ParameterCountException;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.core.expr.reaction.ReactionFunction;

/**
 * Removes streamed data that is no longer required from the data store.
 */
public class CleanUpCopilotStreamedDataFunction implements ReactionFunction {

    private final CopilotStreamingDataStore dataStore;

    public CleanUpCopilotStreamedDataFunction(CopilotStreamingDataStore dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public String getKey() {
        return "cleanup-copilot-streamed-data";
    }

    @Override
    public Value activate(Value[] args) {
        ParameterCountException.check(args, 1, 1);
        // A null argument removes nothing, and so does an empty array; either way the reaction
        // returns a null string.
        if (!args[0].isNull()) {
            String[] dataStoreKeys = (String[]) args[0].getValue();
            for (String dataStoreKey : dataStoreKeys) {
                dataStore.remove(dataStoreKey);
            }
        }
        return Type.STRING.nullValue();
    }
}
