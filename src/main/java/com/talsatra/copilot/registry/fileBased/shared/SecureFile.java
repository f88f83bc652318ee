package com.talsatra.copilot.registry.fileBased.shared;

import com.appiancorp.suite.SuiteConfiguration;
import com.appiancorp.suite.cfg.ConfigurationFactory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Used to reduce the risk of certain types of security weaknesses and vulnerabilities on the file system.
 * Adds restrictions for what files can be loaded.
 */
@SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Explicitly designed to mitigate this risk.")
public class SecureFile {
  /**
   * Always an absolute, normalized path inside BASE_DIRECTORY. The constructor rejects anything
   * else.
   */
  private final File file;

  // Files outside this directory are rejected.
  private static final Path BASE_DIRECTORY = ConfigurationFactory.getConfiguration(SuiteConfiguration.class)
    .getAeHome()
    .toPath()
    .toAbsolutePath()
    .normalize();

  /**
   * Throws SecurityException for paths outside the base directory. Whether the file exists is not
   * checked here.
   */
  public SecureFile(Path filePath) {
    Path sanitizedPath = validateAndSanitizePath(filePath);
    this.file = sanitizedPath.toFile();
  }

  /**
   * Normalizing before the check matters. With base "/opt/ae", the path "/opt/ae/a/../../etc"
   * passes a plain prefix test but normalizes to "/opt/etc" and is rejected. Relative inputs
   * resolve against the working directory first.
   */
  private static Path validateAndSanitizePath(Path inputPath) {
    // Normalize to remove redundant name segments
    Path absolutePath = inputPath.toAbsolutePath().normalize();

    // Validate that the path is within the expected allowed directory
    if (!absolutePath.startsWith(BASE_DIRECTORY)) {
      // Path.startsWith compares whole name elements, so a sibling such as "/opt/ae2" does not
      // count as inside "/opt/ae".
      throw new SecurityException("Access to the specified path is not allowed or it attempts path traversal");
    }

    return absolutePath;
  }

  public Path getAbsolutePath() {
    return Paths.get(this.file.getAbsolutePath());
  }

  public FileInputStream getFileInputStream() throws FileNotFoundException {
    // Each call opens a new stream, and the caller must close it.
    return new FileInputStream(this.file);
  }

  public long getLastModifiedTime() throws IOException {
    // With NOFOLLOW_LINKS, a symbolic link's own timestamp is read, not its target's. A missing
    // file raises IOException.
    return Files.getLastModifiedTime(this.file.toPath(), LinkOption.NOFOLLOW_LINKS).toMillis();
  }

  public Path toPath() {
    return this.file.toPath();
  }
}
