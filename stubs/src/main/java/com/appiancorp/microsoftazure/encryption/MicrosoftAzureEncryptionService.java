// Stand-in for the host platform's Azure key encryption service.
package com.appiancorp.microsoftazure.encryption;

public interface MicrosoftAzureEncryptionService {
  String decrypt(String encrypted);

  String decryptFromString(String encrypted);
}
