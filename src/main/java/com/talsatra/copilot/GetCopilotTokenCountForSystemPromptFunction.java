package com.talsatra.copilot;

import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.CopilotDto;
import com.talsatra.copilot.providers.CopilotFactory;
import com.talsatra.copilot.providers.error.CopilotPromptException;
import com.talsatra.copilot.providers.token.CopilotTokenCounter;
import com.talsatra.copilot.registry.CopilotRegistry;
import com.appiancorp.core.data.Dictionary;
import com.appiancorp.core.data.Variant;
import com.appiancorp.core.expr.TalsatraScriptContext;
import com.appiancorp.core.expr.Domain;
import com.appiancorp.core.expr.EvalPath;
import com.appiancorp.core.expr.Id;
import com.appiancorp.core.expr.fn.Function;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;

import java.util.HashMap;
import java.util.Map;

/**
 * Expression function sys!getCopilotTokenCountForSystemPrompt with arguments (conversation
 * dictionary, copilotId). It generates the system prompt and returns its token count.
 */
public class GetCopilotTokenCountForSystemPromptFunction extends Function {
    private static final long serialVersionUID = 1L;
    public static final String FN_NAME = "getCopilotTokenCountForSystemPrompt";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    private final transient CopilotRegistry copilotRegistry;
    private final transient CopilotFactory copilotFactory;

    public GetCopilotTokenCountForSystemPromptFunction(CopilotRegistry copilotRegistry, CopilotFactory copilotFactory) {
        this.copilotRegistry = copilotRegistry;
        this.copilotFactory =copilotFactory;
    }

    /**
     * Function that takes in conversation and builds token counter from the copilot's model, then counts the tokens
     * of the generated system prompt.
     *
     * @param evalPath the evaluation path of the function
     * @param value the evaluation values
     * @param context the script context
     * @return integer token count that will be calculated by underlying token counter
     */
    @Override
    public Value eval(EvalPath evalPath, Value[] value, TalsatraScriptContext context) {

        /* Validate the argument count */
        check(value, 2, 2);

        /* Obtain the input arguments from the provided Values. */
        final Type contentType = value[0].getRuntimeValue().getType();
        // Fails with IllegalArgumentException before any copilot is looked up when the first
        // argument is not a Dictionary.
        if (!Type.DICTIONARY.equals(contentType)) {
            throw new IllegalArgumentException("The first argument to getCopilotTokenCountForSystemPrompt must be a Dictionary");
        }
        final Dictionary conversationDict = (Dictionary) value[0].getValue();
        Map<String, String> conversation = this.convertContextToMap(conversationDict);
        final String copilotId = value[1].toString();

        // Convert copilotId to CopilotDto
        CopilotDto copilotDto = this.copilotRegistry.fromId(copilotId);

        // Get token counter from copilot's model
        Copilot copilot = this.copilotFactory.build(copilotDto, false);
        // The counter comes from the copilot's model, so the count follows that model's
        // tokenization rather than one fixed encoding.
        CopilotTokenCounter tokenCounter = copilot.getModel().getTokenCounter();

        // Generate and count the tokens on system prompt
        String systemPrompt;
        // This generates the same prompt text as getCopilotSystemPromptFunction for the same
        // inputs. A checked prompt failure surfaces as a RuntimeException.
        try {
            systemPrompt = copilot.getPromptFactory().generatePrompt(conversation);
        } catch (CopilotPromptException e) {
            throw new RuntimeException(e);
        }

        // Return the number of tokens
        return Type.INTEGER.valueOf(tokenCounter.getTokenCount(systemPrompt));
    }

    /**
     * Same conversion as the other copilot functions in this package: each value is stored as its
     * Variant toString().
     */
    private Map<String, String> convertContextToMap(Dictionary conversationContext) {
        Map<String, String> results = new HashMap<>();
        for (Map.Entry<String, Variant> entry : conversationContext.entrySet())
        {
            results.put(entry.getKey(), entry.getValue().toString());
        }
        return results;
    }

}
