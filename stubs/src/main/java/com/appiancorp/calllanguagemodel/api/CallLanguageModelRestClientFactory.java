// Stand-in for the host platform's factory of language-model REST clients.
package com.appiancorp.calllanguagemodel.api;

public interface CallLanguageModelRestClientFactory {
  CallLanguageModelRestClient getCallLanguageModelRestClient(String featureUrn);
}
