/*
 * Checks the running host HOST three ways: the name sets from functions() and reactions(), text
 * commands given to run() as a name followed by quoted arguments, and call() with Value arguments,
 * whose payload here is an ImmutableDictionary.
 */
package com.talsatra.copilot.host;

import static com.talsatra.copilot.host.RunningHost.HOST;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.core.util.FluentImmutableDictionary;
import com.appiancorp.core.data.ImmutableDictionary;

import java.util.Set;

import org.junit.jupiter.api.Test;

class StartTest {
  @Test
  void offersEveryFunctionAndReactionByName() {
    // Both sets are compared with equals, so any function or reaction added to or removed from the
    // host must also be listed here.
    assertEquals(Set.of("copilotValidateMessage", "extractPdfContent", "extractXmlText",
        "getCopilotMaxTokenCountForModel", "getCopilotTokenCount", "getCopilotTokenCountForSystemPrompt",
        "getCopilotSystemPromptFunction", "getSyntacticallyCorrectExpression", "areAiSkillServicesSupported",
        "copilot_isPdfToInterfaceFeatureEnabled", "isDfiChosenRegionSupported", "auditPdfToInterfaceUsage",
        "recommendFontAwesomeIcon", "copilot_getStreamedData", "getSupportedCopilotModel"), HOST.functions().keySet());
    assertEquals(Set.of("send-copilot-completion", "send-async-copilot-completion",
        "legacy-send-async-copilot-completion", "send-chained-copilot-completion",
        "cleanup-copilot-streamed-data", "invalidate-cached-supported-copilot-model"), HOST.reactions().keySet());
  }

  @Test
  void unknownNamePrintsAnErrorAndTheNextLineStillRuns() {
    // An unknown name comes back as text beginning "error: " rather than as a thrown exception;
    // the next run checks that the host still answers after it.
    assertTrue(HOST.run("noSuchFunction 1").startsWith("error: "));
    assertEquals("hi", HOST.run("extractXmlText \"<a>hi</a>\" \"a\""));
  }

  @Test
  void getSyntacticallyCorrectExpressionClosesOpenBrackets() throws Exception {
    ImmutableDictionary fixed = (ImmutableDictionary) HOST.call("getSyntacticallyCorrectExpression",
        Type.STRING.valueOf("f(a, {b")).getValue();
    // The expected output drops the text after the innermost open bracket ("b") and appends the
    // closers innermost first: "f(a, {" + "})"; startIndex 8 is the length of that new expression.
    assertEquals("f(a, {})", fixed.get("newExpression").toString());
    assertEquals(8, fixed.get("startIndex").intValue());
    // memoizedStack is a String array of the closers still owed, outermost first: ")" for "(",
    // then "}" for "{".
    assertArrayEquals(new String[] {")", "}"}, (String[]) fixed.get("memoizedStack").getValue());

    ImmutableDictionary unchanged = (ImmutableDictionary) HOST.call("getSyntacticallyCorrectExpression",
        Type.STRING.valueOf("g(x)")).getValue();
    assertEquals("g(x)", unchanged.get("newExpression").toString());
    // With every bracket already closed, the expression comes back unchanged and memoizedStack
    // gives null.
    assertTrue(unchanged.get("memoizedStack") == null);

    // A closer that is not the one expected next, or has no opener, pops nothing.
    assertEquals("{newExpression: f(a, []), startIndex: 8, memoizedStack: {), ]}}",
        HOST.run("getSyntacticallyCorrectExpression \"f(a, [b)\""));
    assertEquals("{newExpression: a) + f(), startIndex: 8, memoizedStack: {)}}",
        HOST.run("getSyntacticallyCorrectExpression \"a) + f(b\""));
  }
}
