// Stand-in for the host platform's function registration holder: only the members this plug-in calls.
package com.appiancorp.core.expr.fn;

import com.appiancorp.core.expr.Id;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FunctionSupplier {
  private final Map<Id, Function> functions;

  public FunctionSupplier(Map<Id, ? extends Function> functions) {
    this.functions = Collections.unmodifiableMap(new LinkedHashMap<>(functions));
  }

  /** The functions to register, by id, in the order given. */
  public Map<Id, Function> getFunctions() {
    return functions;
  }
}
