/*
 * Exposes, under the SYS-domain id areAiSkillServicesSupported, a script function that reports
 * whether AI skill services are supported. It hands the question to an injected checker and wraps
 * the answer as a boolean Value.
 */
package com.talsatra.copilot;

import com.appiancorp.core.Constants;
import com.appiancorp.core.expr.TalsatraScriptContext;
import com.appiancorp.core.expr.Domain;
import com.appiancorp.core.expr.EvalPath;
import com.appiancorp.core.expr.Id;
import com.appiancorp.core.expr.exceptions.ScriptException;
import com.appiancorp.core.expr.fn.Function;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.object.remote.aiskill.AiSkillServicesSupportChecker;

import org.apache.log4j.Logger;

public class AreAiSkillServicesSupportedFunction extends Function {
    private static final long serialVersionUID = 1L;
    public static final Logger LOG = Logger.getLogger(AreAiSkillServicesSupportedFunction.class);
    public static final Id FN_ID = new Id(Domain.SYS, "areAiSkillServicesSupported");

    /**
     * Transient, so it is left out when the function is serialized; the constructor is the only
     * place that sets it.
     */
    public final transient AiSkillServicesSupportChecker aiSkillServicesSupportChecker;

    public AreAiSkillServicesSupportedFunction(AiSkillServicesSupportChecker aiSkillServicesSupportChecker) {
        this.aiSkillServicesSupportChecker = aiSkillServicesSupportChecker;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, TalsatraScriptContext context) throws ScriptException {
        // Minimum and maximum argument counts are both zero, so the function takes no arguments.
        check(value, 0, 0);
        // The checker is asked again on each evaluation and nothing is cached, so a change in
        // support shows on the next call.
        return aiSkillServicesSupportChecker.areAiSkillServicesSupported() ? Type.BOOLEAN.valueOf(Constants.BOOLEAN_TRUE) : Type.BOOLEAN.valueOf(Constants.BOOLEAN_FALSE);
    }
}
