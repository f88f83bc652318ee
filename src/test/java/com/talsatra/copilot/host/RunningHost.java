package com.talsatra.copilot.host;

import com.appiancorp.features.EngFeatureTogglesSpringConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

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

  static EngFeatureTogglesSpringConfig.Toggles toggles() {
    return HOST.context().getBean(EngFeatureTogglesSpringConfig.Toggles.class);
  }

  /** Sets a system property back to a value read earlier, clearing it when that was null. */
  static void restoreProperty(String key, String value) {
    if (value == null) {
      System.clearProperty(key);
    } else {
      System.setProperty(key, value);
    }
  }

  /** Waits up to 10 s for the condition. */
  static void await(String what, BooleanSupplier condition) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) {
        throw new AssertionError("Not seen within 10 s: " + what);
      }
      Thread.sleep(100);
    }
  }

  /** Collects the audit lines written while it is open. */
  static final class AuditLines extends AppenderSkeleton implements AutoCloseable {
    private static final Logger AUDIT = Logger.getLogger("com.talsatra.aiservices.audit");
    final List<String> lines = new CopyOnWriteArrayList<>();

    AuditLines() {
      AUDIT.addAppender(this);
    }

    @Override
    protected void append(LoggingEvent event) {
      lines.add(event.getRenderedMessage());
    }

    @Override
    public boolean requiresLayout() {
      return false;
    }

    @Override
    public void close() {
      AUDIT.removeAppender(this);
    }
  }
}
