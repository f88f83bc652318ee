// Stand-in for the host platform's reaction function: only the members this plug-in calls.
package com.appiancorp.core.expr.reaction;

import com.appiancorp.core.expr.portable.Value;

public interface ReactionFunction {
  String getKey();

  Value activate(Value[] args);
}
