package com.talsatra.copilot;

import com.appiancorp.core.expr.TalsatraScriptContext;
import com.appiancorp.core.expr.Domain;
import com.appiancorp.core.expr.EvalPath;
import com.appiancorp.core.expr.Id;
import com.appiancorp.core.expr.fn.Function;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.core.util.FluentImmutableDictionary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class GetSyntacticallyCorrectExpressionFunction extends Function {

    public static final Id FN_ID = new Id(Domain.SYS, "getSyntacticallyCorrectExpression");

    @Override
    public String[] getKeywords() {
        return new String[] {"expression", "startIndex", "memoizedStack"};
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, TalsatraScriptContext talsatraScriptContext) {
        check(value, 1, 3);
        String expressionFragment = value[0].toString();
        int startIndex = 0;
        if (value.length > 1 && !value[1].isNull()) {
            startIndex = value[1].intValue();
        }

        // The top of the stack is the closing token expected next. Each opener pushes its matching
        // closer.
        Stack<String> tokenStack = new Stack<>();
        // The third parameter is a list of tokens which we've previously seen, we push these to the stack so we know
        // what we're expecting to see in the new expression
        if (value.length > 2 && value[2].getRuntimeValue().getType().isListType()) {
            // Memoized tokens are pushed in list order. That is the bottom-to-top order
            // getReturnValue emits, so the stack is rebuilt as it was left.
            String[] memoizedTokens = (String[]) value[2].getValue();
            Arrays.stream(memoizedTokens).forEach(tokenStack::push);
        }

        // Looping through to see what members are on the stack. Then we'll need to end the expression at the last good spot
        boolean ignoreUntilQuotes = false;
        // Only quotes, openers, expected closers and characters inside quotes move this forward. When the stack is
        // not empty, text after the last such character is cut off.
        int lastGoodPosition = startIndex;
        for (int x = startIndex; x < expressionFragment.length(); x++) {
            char currentCharacter = expressionFragment.charAt(x);
            if (currentCharacter == '"') {
                // Brackets inside a quoted section are not counted until the quote closes.
                ignoreUntilQuotes = !ignoreUntilQuotes;
                lastGoodPosition = x + 1;
            } else if (ignoreUntilQuotes) {
                lastGoodPosition = x + 1;
            } else if (currentCharacter == '(') {
                tokenStack.push(")");
                lastGoodPosition = x + 1;
            } else if (currentCharacter == '[') {
                tokenStack.push("]");
                lastGoodPosition = x + 1;
            } else if (currentCharacter == '{') {
                tokenStack.push("}");
                lastGoodPosition = x + 1;
            } else if ((currentCharacter == ')' || currentCharacter == ']' || currentCharacter == '}')
                && !tokenStack.empty() && tokenStack.peek().charAt(0) == currentCharacter) {
                // A closer with no opener, or not the one expected next, pops nothing.
                tokenStack.pop();
                lastGoodPosition = x + 1;
            }
        }

        // An unmatched double-quote can only be closed by adding a closing quote, so it is pushed onto the stack.
        if (ignoreUntilQuotes) {
            tokenStack.push("\"");
        }

        // If the stack is empty, then just return the original input. Otherwise cut the expression at the last good
        // position; the remaining stack tokens are appended afterwards.
        String correctedExpressionFragment = tokenStack.empty() ? expressionFragment : expressionFragment.substring(0, lastGoodPosition);
        return getReturnValue(correctedExpressionFragment, tokenStack);
    }

    private Value getReturnValue(final String expression, final Stack<String> tokenStack) {
        FluentImmutableDictionary map = new FluentImmutableDictionary();

        // When nothing is left open, the result has no memoizedStack key.
        if (tokenStack.empty()) {
            map
                .put("newExpression", Type.STRING.valueOf(expression))
                .put("startIndex", Type.INTEGER.valueOf(expression.length()));
        } else {
            // toArray keeps bottom-to-top order, and the memoizedStack must be passed back in that
            // same order.
            String[] stackAsArray = tokenStack.toArray(new String[0]);

            // The expression that was sent doesn't have enough tokens to make a valid expression
            //  to fix this we need to take the tokens remaining on the stack and append them to the end of the expression.
            // The most recently pushed token is the most nested one, so the stack is reversed before appending.
            List<String> reversedStack = new ArrayList<>(tokenStack);
            Collections.reverse(reversedStack);
            // For "f(a, {b" the cut at 6 gives "f(a, {". The stack [")", "}"] reversed is "})", so
            // the result is "f(a, {})" with startIndex 6 + 2 = 8. startIndex always equals the new
            // expression's length because each token is one character.
            map
                .put("newExpression", Type.STRING.valueOf(expression + String.join("", reversedStack)))
                // Length of the expression plus the number of appended closing tokens.
                .put("startIndex", Type.INTEGER.valueOf(expression.length() + stackAsArray.length))
                .put("memoizedStack", Type.LIST_OF_STRING.valueOf(stackAsArray));
        }

        return map.toValue();
    }

}
