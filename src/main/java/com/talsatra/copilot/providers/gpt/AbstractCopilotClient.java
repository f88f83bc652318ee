/*
 * Shared base for the GPT chat clients. It reads the chat-completion endpoint and the encrypted
 * API key from the admin-console configuration group "conf.microsoftAzure", and decrypts the key
 * through the injected encryption service. It then writes the JSON content type and the key
 * headers through a caller-supplied setter, such as a request's setHeader method, so the base
 * never handles a request type itself.
 */
package com.talsatra.copilot.providers.gpt;

import com.talsatra.copilot.providers.clients.CopilotClient;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.microsoftazure.encryption.MicrosoftAzureEncryptionService;
import com.appiancorp.suite.cfg.MicrosoftAzureConfiguration;
import com.appiancorp.suite.cfg.adminconsole.AdminConsoleConfigObject;
import com.appiancorp.suite.cfg.adminconsole.AdministeredConfiguration;

import java.util.function.BiConsumer;

import org.apache.http.entity.ContentType;

abstract class AbstractCopilotClient implements CopilotClient<GptChatParticipant> {
  private final MicrosoftAzureEncryptionService microsoftAzureEncryptionService;

  protected AbstractCopilotClient(MicrosoftAzureEncryptionService microsoftAzureEncryptionService) {
    this.microsoftAzureEncryptionService = microsoftAzureEncryptionService;
  }

  /**
   * Reads and decrypts the configured key on every call, so it behaves the same as passing a null
   * key to the two-argument form.
   */
  protected void addHeaders(BiConsumer<String,String> addHeaderFunction) {
    addHeaders(addHeaderFunction, getAzureApiKeyFromAdminConsole());
  }

  protected void addHeaders(BiConsumer<String,String> addHeaderFunction, String apiKey) {
    // The same key is sent twice, once as a Bearer Authorization value and once as api-key, so one
    // header set covers both header styles.
    apiKey = apiKey == null ? getAzureApiKeyFromAdminConsole() : apiKey;

    addHeaderFunction.accept("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
    addHeaderFunction.accept("Authorization", String.format("Bearer %s", apiKey));
    addHeaderFunction.accept("api-key", apiKey);
  }

  boolean isAzure(String endpoint) {
    return endpoint.contains(".openai.azure.com/openai");
  }

  boolean isOpenAi(String endpoint) {
    return endpoint.contains("api.openai.com");
  }

  String getAzureEndpointFromAdminConsole() {
    AdministeredConfiguration adminConfig = getAzureConfiguration();
    return (String) adminConfig.getValue(MicrosoftAzureConfiguration.OPENAI_CHAT_COMPLETION_ENDPOINT_PROPERTY);
  }

  String getAzureApiKeyFromAdminConsole() {
    AdministeredConfiguration adminConfig = getAzureConfiguration();
    return microsoftAzureEncryptionService.decrypt(adminConfig.get(MicrosoftAzureConfiguration.OPENAI_KEY_PROPERTY).getTypedValue());
  }

  private AdministeredConfiguration getAzureConfiguration() {
    return AdminConsoleConfigObject.getConfiguration("conf.microsoftAzure");
  }

  /**
   * Only ENCRYPTED_TEXT values are decrypted; a value of any other type is returned as its
   * toString.
   */
  public String getDecryptedApiKey(Value apiKey) {
    return apiKey.getType() == Type.ENCRYPTED_TEXT
      ? microsoftAzureEncryptionService.decryptFromString(apiKey.getValue().toString()) :
      apiKey.getValue().toString();
  }
}
