// Stand-in for the host platform's language-model request.
package com.appiancorp.calllanguagemodel.models;

public record LanguageModelRequest(String prompt, int maxTokens, float temperature) {
}
