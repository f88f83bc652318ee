package com.talsatra.copilot.providers.error;

/**
 * Thrown when copilot is unable to build a prompt from the provided messages and
 * system message.
 */
public class CopilotPromptException extends Exception {

    /**
     * Uses an empty message, so the cause carries the detail.
     */
    public CopilotPromptException(final Exception error) {
        super("", error);
    }

    public CopilotPromptException(final String message, final Exception error) {
        super(message, error);
    }

}
