// Stand-in for the host platform's Microsoft Azure configuration: the admin-console keys.
package com.appiancorp.suite.cfg;

public class MicrosoftAzureConfiguration {
  public static final String OPENAI_CHAT_COMPLETION_ENDPOINT_PROPERTY = "openai.chatCompletionEndpoint";
  public static final String OPENAI_KEY_PROPERTY = "openai.key";
}
