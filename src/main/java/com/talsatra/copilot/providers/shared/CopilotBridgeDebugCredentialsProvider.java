/*
 * Builds an AWS profile credentials provider from a debug credentials file under the directory
 * getAeHome returns. The nested holder resolves the path, normalizes it and checks that it stays
 * inside that directory before the AWS SDK reads it as a configuration-type profile file. A path
 * outside the directory raises SecurityException instead of being loaded.
 */
package com.talsatra.copilot.providers.shared;

import com.appiancorp.suite.SuiteConfiguration;
import com.appiancorp.suite.cfg.ConfigurationFactory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import software.amazon.awssdk.auth.credentials.ProfileCredentialsProvider;
import software.amazon.awssdk.profiles.ProfileFile;

public final class CopilotBridgeDebugCredentialsProvider {

  private CopilotBridgeDebugCredentialsProvider() {}

  public static ProfileCredentialsProvider getDebugCredentials(){
    final Path basePath = ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getAeHome().toPath();

    final SecureFile secureConfigFile = SecureFile.buildSecureFileFromPath(
      basePath.resolve("deployment/web.war/copilot/debug/credentials")
    );

    final ProfileFile awsConfigFile = ProfileFile.builder()
      .content(secureConfigFile.getAbsolutePath())
      .type(ProfileFile.Type.CONFIGURATION)
      .build();

    return ProfileCredentialsProvider.builder().profileFile(awsConfigFile).build();
  }

  @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Explicitly designed to mitigate this risk.")
  private static final class SecureFile {
    private final File file;

    /**
     * Computed once, when the nested class is first initialized, while getDebugCredentials reads
     * the home directory again on every call; both must resolve to the same directory for the
     * check to pass.
     */
    private static final Path BASE_DIRECTORY = ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getAeHome().toPath().toAbsolutePath().normalize();

    private SecureFile(final File file) {
      this.file = file;
    }

    /**
     * Performs the path validation and sanitization
     */
    protected static SecureFile buildSecureFileFromPath(final Path filePath) {
      final Path sanitizedPath = validateAndSanitizePath(filePath);
      return new SecureFile(sanitizedPath.toFile());
    }

    private static Path validateAndSanitizePath(final Path inputPath) {
      Path absolutePath = inputPath.toAbsolutePath().normalize();
      // Path.startsWith compares whole name elements, so /home/ae2 does not count as inside
      // /home/ae. Normalizing first turns x/../../y into its real target before the comparison.
      if (!absolutePath.startsWith(BASE_DIRECTORY)) {
        throw new SecurityException("Access to the specified path is not allowed or it attempts path traversal");
      }

      return absolutePath;
    }

    public Path getAbsolutePath() {
      return Paths.get(file.getAbsolutePath());
    }
  }

}
