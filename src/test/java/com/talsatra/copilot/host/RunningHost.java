package com.talsatra.copilot.host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * The program, started once for all tests exactly as the example starts it, on a copy of the
 * AE home (so tests may edit the registry) and with the copilot folder cleaned every 1.8 s.
 */
final class RunningHost {
  static final Path AE_HOME = copyAeHome();
  static final ExampleHost HOST;

  static {
    System.setProperty("ae.home", AE_HOME.toString());
    System.setProperty("conf.copilot.folder.cleanupInterval", "0.0005");
    HOST = ExampleHost.start();
  }

  private RunningHost() {
  }

  private static Path copyAeHome() {
    try (Stream<Path> files = Files.walk(Path.of("ae-home"))) {
      Path copy = Files.createTempDirectory("ae-home");
      for (Path file : (Iterable<Path>) files::iterator) {
        Path target = copy.resolve(Path.of("ae-home").relativize(file).toString());
        if (Files.isDirectory(file)) {
          Files.createDirectories(target);
        } else {
          Files.copy(file, target);
        }
      }
      return copy;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
