package com.talsatra.copilot;

import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.CopilotDto;
import com.talsatra.copilot.providers.CopilotFactory;
import com.talsatra.copilot.providers.validation.CopilotMessageValidator;
import com.talsatra.copilot.registry.CopilotRegistry;
import com.appiancorp.core.data.Dictionary;
import com.appiancorp.core.data.Variant;
import com.appiancorp.core.expr.TalsatraScriptContext;
import com.appiancorp.core.expr.Domain;
import com.appiancorp.core.expr.EvalPath;
import com.appiancorp.core.expr.Id;
import com.appiancorp.core.expr.exceptions.ScriptException;
import com.appiancorp.core.expr.fn.Function;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.core.expr.portable.cdt.CopilotMessageConstants;
import com.knuddels.jtokkit.Encodings;
import com.knuddels.jtokkit.api.EncodingRegistry;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Expression function sys!copilotValidateMessage with arguments (messageToSend, conversation
 * dictionary, copilotId, tokenCount). It returns the validator's string result, or a null string
 * for unsupported message types.
 */
public class CopilotValidateMessageFunction extends Function {
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = Logger.getLogger(CopilotValidateMessageFunction.class);
    private static final String FN_NAME = "copilotValidateMessage";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    private static final EncodingRegistry REGISTRY = Encodings.newLazyEncodingRegistry();
    /**
     * Resolved once, when the class loads. isUnsupportedContentType compares against these exact
     * instances.
     */
    private static final Type COPILOT_MESSAGE_TYPE = Type.getType(CopilotMessageConstants.QNAME);
    private static final Type COPILOT_MESSAGE_LIST_TYPE = COPILOT_MESSAGE_TYPE.listOf();

    private final transient CopilotRegistry copilotRegistry;
    private final transient CopilotFactory copilotFactory;

    public CopilotValidateMessageFunction(CopilotRegistry copilotRegistry, CopilotFactory copilotFactory) {
        this.copilotRegistry = copilotRegistry;
        this.copilotFactory =copilotFactory;
    }

    /**
     * Function that takes four arguments, messageToSend, conversation, copilotId and tokenCount and returns a string indicating whether the message is valid or not.
     *
     * @param evalPath the evaluation path of the function
     * @param value the evaluation values
     * @param context the script context
     * @return String indicating whether message is valid or not
     * @throws ScriptException
     */
    @Override
    public Value eval(EvalPath evalPath, Value[] value, TalsatraScriptContext context) throws ScriptException {

        /* Validate the argument count */
        check(value, 4, 4);

        /* Obtain the input arguments from the provided Values. */
        final Value messageToSend = value[0];
        final Value conversation = value[1];
        final String copilotId = value[2].toString();
        // The token count is taken as an int from the fourth argument.
        final int tokenCount = value[3].getRuntimeValue().intValue();

        // isUnsupportedContentType returns true for unsupported types. Such input returns early, before
        // the copilot is looked up or built.
        if (isUnsupportedContentType(messageToSend)) {
            // Content is not a string, copilotMessage, or copilotMessage list, do not attempt to validate.
            return Type.STRING.nullValue();
        }

        // Convert copilotId to CopilotDto
        CopilotDto copilotDto = this.copilotRegistry.fromId(copilotId);

        // Get validator from copilot
        Copilot copilot = this.copilotFactory.build(copilotDto, false);
        CopilotMessageValidator validator = copilot.getModel().getMessageValidator();

        // The conversation type is checked only after the copilot is built, so a bad copilotId
        // fails before a non-dictionary conversation does.
        Type contentType = conversation.getRuntimeValue().getType();
        if (!Type.DICTIONARY.equals(contentType)) {
            throw new IllegalArgumentException("The second argument to copilotValidateMessage must be a Dictionary");
        }
        final Dictionary conversationDict = (Dictionary) conversation.getValue();
        Map<String, String> conversationContext = this.convertContextToMap(conversationDict);

        // The message is passed to the validator in its string form, including when it is a
        // CopilotMessage or a list of them.
        return Type.STRING.valueOf(validator.validateMessage(copilot, messageToSend.toString(), conversationContext, tokenCount));
    }

    /**
     * True means the type is none of string, CopilotMessage or CopilotMessage list. Types are
     * compared with != (by reference), not equals.
     */
    private static boolean isUnsupportedContentType(Value value) {
        Type contentType = value.getRuntimeValue().getType();
        return (contentType != Type.STRING
            && contentType != COPILOT_MESSAGE_TYPE
            && contentType != COPILOT_MESSAGE_LIST_TYPE);
    }

    /**
     * Each dictionary value becomes its Variant toString() form. An empty dictionary gives an
     * empty map.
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
