// Stand-in for the host platform's language-model response.
package com.appiancorp.calllanguagemodel.models;

public class LanguageModelResponse {
  private final boolean error;
  private final String modelOutput;

  public LanguageModelResponse(boolean error, String modelOutput) {
    this.error = error;
    this.modelOutput = modelOutput;
  }

  public boolean hasError() {
    return error;
  }

  public String getModelOutput() {
    return modelOutput;
  }
}
