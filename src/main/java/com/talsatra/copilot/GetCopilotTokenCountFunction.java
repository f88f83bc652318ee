/*
 * Counts the tokens in a value as a given copilot's model would count them. It is exposed as an
 * expression function that takes the value and a copilot id. eval first checks the value's runtime
 * type. It then resolves the id through the registry to a dto and builds a copilot from that dto
 * with the factory. Finally it asks the copilot model's token counter for the count and wraps it
 * as an integer.
 */
package com.talsatra.copilot;

import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.CopilotDto;
import com.talsatra.copilot.providers.CopilotFactory;
import com.talsatra.copilot.providers.token.CopilotTokenCounter;
import com.talsatra.copilot.registry.CopilotRegistry;
import com.appiancorp.core.expr.TalsatraScriptContext;
import com.appiancorp.core.expr.Domain;
import com.appiancorp.core.expr.EvalPath;
import com.appiancorp.core.expr.Id;
import com.appiancorp.core.expr.fn.Function;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.core.expr.portable.cdt.CopilotMessageConstants;

import org.apache.log4j.Logger;

/**
 * SAIL expression function : getCopilotTokenCount(value, copilotId).
 *
 * Returns the total token count for the passed value - accepts Strings, chat messages and list of chat messages.
 * Any other type yields a null integer.
 */
public class GetCopilotTokenCountFunction extends Function {
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = Logger.getLogger(GetCopilotTokenCountFunction.class);
    public static final Id FN_ID = new Id(Domain.SYS, "getCopilotTokenCount");

    /**
     * The accepted types other than text are a single chat message record and a list of them. eval
     * compares types by reference against these constants.
     */
    private static final Type COPILOT_MESSAGE_TYPE = Type.getType(CopilotMessageConstants.QNAME);
    private static final Type COPILOT_MESSAGE_LIST_TYPE = COPILOT_MESSAGE_TYPE.listOf();

    /**
     * Both collaborators are marked transient, so Java serialization of the function skips them.
     */
    private final transient CopilotRegistry copilotRegistry;
    private final transient CopilotFactory copilotFactory;

    public GetCopilotTokenCountFunction(CopilotRegistry copilotRegistry, CopilotFactory copilotFactory) {
        this.copilotRegistry = copilotRegistry;
        this.copilotFactory = copilotFactory;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, TalsatraScriptContext context) {
        // Exactly two arguments are required: the value to count and the copilot id.
        check(value, 2, 2);
        Type contentType = value[0].getRuntimeValue().getType();
        // An unsupported type, such as an integer, returns a null integer before the registry or
        // factory is used. No copilot is built in that case.
        if (contentType != Type.STRING && contentType != COPILOT_MESSAGE_TYPE && contentType != COPILOT_MESSAGE_LIST_TYPE) {
            return Type.INTEGER.nullValue();
        }
        String copilotId = value[1].toString();
        CopilotDto copilotDto = copilotRegistry.fromId(copilotId);
        Copilot copilot = copilotFactory.build(copilotDto, false);
        CopilotTokenCounter tokenCounter = copilot.getModel().getTokenCounter();
        // The original argument value[0] is passed to the counter, not its runtime value.
        return Type.INTEGER.valueOf(tokenCounter.getTokenCount(value[0]));
    }
}
