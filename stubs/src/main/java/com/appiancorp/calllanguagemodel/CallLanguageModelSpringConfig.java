// Stand-in for the host platform's language-model configuration: posts legacy completion bodies to the AI skill's Bedrock proxy.
package com.appiancorp.calllanguagemodel;

import com.appiancorp.calllanguagemodel.api.CallLanguageModelRestClient;
import com.appiancorp.calllanguagemodel.api.CallLanguageModelRestClientFactory;
import com.appiancorp.calllanguagemodel.models.LanguageModelResponse;
import com.appiancorp.object.remote.aiskill.AiSkill;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CallLanguageModelSpringConfig {
  private static final ObjectMapper JSON = new ObjectMapper();
  private static final HttpClient HTTP = HttpClient.newHttpClient();

  @Bean
  public CallLanguageModelRestClientFactory callLanguageModelRestClientFactory() {
    return featureUrn -> callLanguageModelRestClient(featureUrn);
  }

  private static CallLanguageModelRestClient callLanguageModelRestClient(String featureUrn) {
    return (id, request) -> {
      URI uri = new URI(new AiSkill().getSystemToSystemUrl() + "/aws-proxy/bedrock-runtime/model/" + id.getModelId() + "/invoke");
      try {
        String body = JSON.writeValueAsString(Map.of(
            "prompt", request.prompt(),
            "max_tokens_to_sample", request.maxTokens(),
            "temperature", request.temperature()));
        HttpResponse<String> response = HTTP.send(
            HttpRequest.newBuilder(uri)
                .header("Content-Type", "application/json")
                .header("X-TALSATRA-FEATURE", featureUrn)
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build(),
            HttpResponse.BodyHandlers.ofString());
        return response.statusCode() == 200
            ? new LanguageModelResponse(false, JSON.readTree(response.body()).path("completion").asText())
            : new LanguageModelResponse(true, response.body());
      } catch (IOException e) {
        return new LanguageModelResponse(true, e.toString());
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return new LanguageModelResponse(true, e.toString());
      }
    };
  }
}
