// Stand-in for the host platform's object-type enum: only the type this plug-in names.
package com.appiancorp.ix.analysis.index;

public enum IaType {
  AI_SKILL
}
