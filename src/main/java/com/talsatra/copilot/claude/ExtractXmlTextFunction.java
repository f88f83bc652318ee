package com.talsatra.copilot.claude;

import com.appiancorp.core.expr.TalsatraScriptContext;
import com.appiancorp.core.expr.Domain;
import com.appiancorp.core.expr.EvalPath;
import com.appiancorp.core.expr.Id;
import com.appiancorp.core.expr.exceptions.ScriptException;
import com.appiancorp.core.expr.fn.Function;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;

/**
 * A function that extracts the text inside an XML tag.
 */
public class ExtractXmlTextFunction extends Function {
  public ExtractXmlTextFunction() {}

  public static final Id FN_ID = new Id(Domain.SYS, "extractXmlText");

  @Override
  public Value eval(EvalPath evalPath, Value[] value, TalsatraScriptContext context)
      throws ScriptException {
    check(value, 2, 2);
    String text = (String) value[0].getRuntimeValue().getValue();
    String xmlTag = (String) value[1].getRuntimeValue().getValue();
    String startTag = "<" + xmlTag + ">";
    String endTag = "</" + xmlTag + ">";
    // Null or empty text returns a null string rather than an empty one.
    if (text == null || "".equals(text)) {
      return Type.STRING.nullValue();
    }
    // The first start tag and the first end tag after it are used. For text "a<x>hi</x>" and tag
    // "x", start is 1, content starts at 1 + 3 = 4, end is 6, giving "hi".
    int startIndex = text.indexOf(startTag);
    int endIndex = text.indexOf(endTag, startIndex + startTag.length());
    // A start tag with no end tag returns everything after the start tag.
    if (startIndex >= 0 && endIndex < 0) {
      return Type.STRING.valueOf(text.substring(startIndex + startTag.length()));
    }
    if (startIndex >= 0 && endIndex >= 0) {
      return Type.STRING.valueOf(text.substring(startIndex + startTag.length(), endIndex));
    }
    // Text with no start tag gives a null string, even if an end tag is present.
    return Type.STRING.nullValue();
  }
}
