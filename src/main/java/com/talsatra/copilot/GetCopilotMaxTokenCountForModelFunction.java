package com.talsatra.copilot;

import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.CopilotDto;
import com.talsatra.copilot.providers.CopilotFactory;
import com.talsatra.copilot.registry.CopilotRegistry;
import com.appiancorp.core.expr.TalsatraScriptContext;
import com.appiancorp.core.expr.Domain;
import com.appiancorp.core.expr.EvalPath;
import com.appiancorp.core.expr.Id;
import com.appiancorp.core.expr.exceptions.ScriptException;
import com.appiancorp.core.expr.fn.Function;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;

/**
 * Expression function sys!getCopilotMaxTokenCountForModel. It takes exactly one argument, a
 * copilot id, and returns that copilot's model max token count as an integer.
 */
public class GetCopilotMaxTokenCountForModelFunction extends Function {
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "getCopilotMaxTokenCountForModel");

    /**
     * Transient, so these are not serialized, and a deserialized instance holds null in both
     * fields.
     */
    private final transient CopilotRegistry copilotRegistry;
    private final transient CopilotFactory copilotFactory;

    public GetCopilotMaxTokenCountForModelFunction(CopilotRegistry copilotRegistry, CopilotFactory copilotFactory) {
        this.copilotRegistry = copilotRegistry;
        this.copilotFactory = copilotFactory;
    }

    /**
     * Function that takes a copilot id and returns
     * the max token count for the associated model.
     *
     * @param evalPath the evaluation path of the function
     * @param value    the evaluation values
     * @param context  the script context
     * @return max token count for the associated model
     * @throws ScriptException
     */
    @Override
    public Value eval(EvalPath evalPath, Value[] value, TalsatraScriptContext context) throws ScriptException {

        /* Validate the argument count */
        check(value, 1, 1);

        /* Obtain the input arguments from the provided Values. */
        final String copilotId = value[0].toString();

        // Convert copilotId to CopilotDto
        CopilotDto copilotDto = this.copilotRegistry.fromId(copilotId);

        // Get maxToken from copilot's model
        Copilot copilot = this.copilotFactory.build(copilotDto, false);

        // The copilot is built with false as the second flag, the same as the other token and
        // prompt functions in this package.
        return Type.INTEGER.valueOf(copilot.getModel().getMaxToken());
    }
}
