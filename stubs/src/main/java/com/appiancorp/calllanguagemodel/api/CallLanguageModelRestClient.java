// Stand-in for the host platform's language-model REST client.
package com.appiancorp.calllanguagemodel.api;

import com.appiancorp.calllanguagemodel.models.LanguageModelId;
import com.appiancorp.calllanguagemodel.models.LanguageModelRequest;
import com.appiancorp.calllanguagemodel.models.LanguageModelResponse;

import java.net.URISyntaxException;

public interface CallLanguageModelRestClient {
  LanguageModelResponse callLanguageModel(LanguageModelId id, LanguageModelRequest request) throws URISyntaxException;
}
