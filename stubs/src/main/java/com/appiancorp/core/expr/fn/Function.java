// Stand-in for the host platform's expression function base class: only the members this plug-in calls.
package com.appiancorp.core.expr.fn;

import com.appiancorp.core.expr.EvalPath;
import com.appiancorp.core.expr.TalsatraScriptContext;
import com.appiancorp.core.expr.exceptions.ParameterCountException;
import com.appiancorp.core.expr.exceptions.ScriptException;
import com.appiancorp.core.expr.portable.Value;
import java.io.Serializable;

public abstract class Function implements Serializable {
  private static final long serialVersionUID = 1L;

  public abstract Value eval(EvalPath evalPath, Value[] args, TalsatraScriptContext context)
      throws ScriptException;

  /** Names of the keyword parameters; none by default. */
  public String[] getKeywords() {
    return new String[0];
  }

  /** Throws the unchecked {@link ParameterCountException} on a wrong argument count. */
  protected static void check(Value[] args, int min, int max) {
    ParameterCountException.check(args, min, max);
  }
}
