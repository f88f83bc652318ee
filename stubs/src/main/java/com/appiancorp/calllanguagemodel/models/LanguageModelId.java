// Stand-in for the host platform's language-model ids.
package com.appiancorp.calllanguagemodel.models;

public enum LanguageModelId {
  CLAUDE_INSTANT("anthropic.claude-instant-v1");

  private final String modelId;

  LanguageModelId(String modelId) {
    this.modelId = modelId;
  }

  public String getModelId() {
    return modelId;
  }
}
