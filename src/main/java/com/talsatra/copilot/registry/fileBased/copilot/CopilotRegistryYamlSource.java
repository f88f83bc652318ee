/*
 * Loads the copilot registry from a file through the parser, caches the result and reloads it when
 * a file watcher reports a change. get fills the cache lazily on its first call, and start
 * attaches a TimestampFileWatcher whose callback rereads the file, replaces the cache and then
 * notifies subscribers. A failed read never clears a configuration that is already cached: a
 * failed first load falls back to an empty configuration, and a failed reload keeps the previous
 * one. start may be called once, and after close or stop the source cannot be started again.
 */
package com.talsatra.copilot.registry.fileBased.copilot;

import com.talsatra.copilot.registry.fileBased.copilot.parsing.CopilotRegistryConfigurationParser;
import com.talsatra.copilot.registry.fileBased.shared.SecureFile;
import com.talsatra.copilot.registry.fileBased.shared.watcher.Event;
import com.talsatra.copilot.registry.fileBased.shared.watcher.FileWatcher;
import com.talsatra.copilot.registry.fileBased.shared.watcher.SimpleEventSource;
import com.talsatra.copilot.registry.fileBased.shared.watcher.TimestampFileWatcher;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopilotRegistryYamlSource implements DynamicCopilotRegistrySource, AutoCloseable {
    private static final Logger LOGGER = LoggerFactory.getLogger(CopilotRegistryYamlSource.class);
    /**
     * Passed to the TimestampFileWatcher as its polling interval in milliseconds.
     */
    private static final int POLLING_INTERVAL_MS = 1000;
    /**
     * Holds the handlers added through registryConfigurationUpdated; it is dispatched only after a
     * successful reload triggered by the watcher.
     */
    private final SimpleEventSource<CopilotRegistryConfigurationUpdatedEventArgs> configurationUpdated;
    /**
     * Guards start, close, the lazy load in get and the update on a file change.
     */
    private final Object mutex;
    private final CopilotRegistryConfigurationFormatter configFormatter;
    private final CopilotRegistryConfigurationParser parser;
    private final SecureFile registryFile;
    private FileWatcher fileWatcher;
    private boolean isStarted;
    private boolean isClosed;
    /**
     * Cached configuration; it stays null until get or a watcher-triggered reload first assigns
     * it, and close leaves it in place.
     */
    private CopilotRegistryConfiguration currentCopilotRegistryConfiguration;

    public CopilotRegistryYamlSource(SecureFile registryFile) {
        this.configurationUpdated = new SimpleEventSource<>();
        this.mutex = new Object();
        this.configFormatter = new SimpleCopilotRegistryConfigurationFormatter();
        this.parser = new CopilotRegistryConfigurationParser();
        // Rejects a null file at construction, so later reads and the watcher are never given one.
        Objects.requireNonNull(registryFile);
        this.registryFile = registryFile;
    }

    @Override
    public Event<CopilotRegistryConfigurationUpdatedEventArgs> registryConfigurationUpdated() {
        return this.configurationUpdated.asEvent();
    }

    @Override
    public void start() {
        // Both checks run under the mutex, so concurrent start calls, or start racing close,
        // cannot create two watchers or restart a closed source.
        synchronized (this.mutex) {
            if (this.isStarted) {
                throw new IllegalStateException("cannot call start() on a FilesystemRoutingConfigurationSource that has already been started");
            }
            if (this.isClosed) {
                throw new IllegalStateException("cannot call start() on a FilesystemRoutingConfigurationSource that has been closed");
            }
            this.isStarted = true;
            this.fileWatcher = new TimestampFileWatcher(this.registryFile, POLLING_INTERVAL_MS);
            // The handler is attached before the watcher starts, so no change the watcher reports
            // after starting goes unhandled.
            this.fileWatcher.onFileChanged().addHandler(this::onFileUpdated);
            LOGGER.info("Watching file for RoutingConfiguration changes: " + this.registryFile.getAbsolutePath());
            this.fileWatcher.start();
        }
    }

    private void onFileUpdated(FileWatcher.FileChangedEventArgs eventArgs) {
        // The file is read outside the mutex, so a slow read does not block get; only the cache
        // swap is locked. An IOException skips both the swap and the dispatch, so the previous
        // configuration stays in place.
        try {
            CopilotRegistryConfiguration updatedCopilotRegistryConfig = this.readCopilotRegistryConfiguration();
            // The cache is updated under the mutex before dispatch, so handlers and other threads
            // that call get see the new configuration.
            synchronized (this.mutex) {
                this.currentCopilotRegistryConfiguration = updatedCopilotRegistryConfig;
            }
            // Handlers run after the lock is released, so a slow handler does not block get, start
            // or close.
            this.configurationUpdated.dispatchEvent(new CopilotRegistryConfigurationUpdatedEventArgs(updatedCopilotRegistryConfig));
        } catch (IOException ex) {
            this.logWarning(ex);
        }

    }

    @Override
    public CopilotRegistryConfiguration get() throws IllegalStateException {
        synchronized (this.mutex) {
            // On the first call the file is read here; later calls return the cached value, which
            // the watcher may since have replaced.
            if (this.currentCopilotRegistryConfiguration == null) {
                try {
                    this.currentCopilotRegistryConfiguration = this.readCopilotRegistryConfiguration();
                } catch (IOException ex) {
                    this.logWarning(ex);
                    // After a failed first read the cache holds an empty configuration, so get
                    // returns a usable value and later calls do not retry the read; only a watcher
                    // reload can replace it.
                    this.currentCopilotRegistryConfiguration = CopilotRegistryConfigurationBuilder.create().build();
                }
            }

            return this.currentCopilotRegistryConfiguration;
        }
    }

    private CopilotRegistryConfiguration readCopilotRegistryConfiguration() throws IOException {
        // try-with-resources closes the stream whether parsing succeeds or throws.
        try (FileInputStream fileStream = this.registryFile.getFileInputStream()) {
            LOGGER.info("Reading CopilotRegistryConfiguration from disk at " + this.registryFile.getAbsolutePath());
            CopilotRegistryConfiguration copilotRegistryConfiguration = this.parser.parse(fileStream);
            LOGGER.info("Finished reading CopilotRegistryConfiguration from disk at " + this.registryFile.getAbsolutePath());
            // Logs the whole configuration, in the formatter's text form, at debug level.
            LOGGER.debug("\r\n" + this.stringify(copilotRegistryConfiguration));
            return copilotRegistryConfiguration;
        }
    }

    private String stringify(CopilotRegistryConfiguration copilotRegistryConfiguration) {
        StringWriter writer = new StringWriter();

        try {
            this.configFormatter.write(copilotRegistryConfiguration, writer);
            return writer.toString();
        } catch (IOException ex) {
            this.logWarning(ex);
            // A formatting failure costs only the debug text; returning an empty string keeps it
            // from failing the read.
            return "";
        }
    }

    /**
     * Delegates to close, so a stopped source cannot be started again.
     */
    public void stop() throws Exception {
        this.close();
    }

    @Override
    public void close() throws Exception {
        synchronized (this.mutex) {
            // Setting isClosed makes any later start throw, while get still returns the last
            // cached configuration.
            this.isClosed = true;
            this.isStarted = false;
            // The null check lets close run repeatedly, or before start, without touching a
            // watcher.
            if (this.fileWatcher != null) {
                this.fileWatcher.close();
                this.fileWatcher = null;
            }

        }
    }

    private void logWarning(Exception ex) {
        // Logs the exception message together with its stack trace at warn level.
        LOGGER.warn(ex.getMessage(), ex);
    }
}
