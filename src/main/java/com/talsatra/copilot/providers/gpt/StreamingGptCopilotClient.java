/*
 * Sends GPT chat completions as server-sent event streams over OkHttp and returns a random UUID at
 * once, while a CopilotEventSourceListener tied to that UUID and the streaming data store handles
 * the events. A request's messages become role/content maps and are wrapped with the copilot's
 * model and temperature into a JSON body. That body is posted, with an event-stream Accept header,
 * to the endpoint supplied by the superclass. Before each stream starts, the current proxy
 * settings are compared with a snapshot; when they differ, the event source factory is rebuilt
 * from the initial client with fresh proxy settings. getInstance hands out a single shared
 * instance.
 */
package com.talsatra.copilot.providers.gpt;

import com.talsatra.copilot.consumer.bridge.CopilotSendResult;
import com.talsatra.copilot.consumer.dataStore.CopilotStreamingDataStore;
import com.talsatra.copilot.consumer.events.CopilotEventSourceListener;
import com.talsatra.copilot.consumer.models.ChatMessage;
import com.talsatra.copilot.providers.Copilot;
import com.talsatra.copilot.providers.clients.LegacyAsyncCopilotClient;
import com.talsatra.copilot.providers.models.BaseChatMessage;
import com.talsatra.copilot.providers.models.ICopilotSendRequest;
import com.appiancorp.core.expr.portable.cdt.HttpMethod;
import com.appiancorp.expr.server.environment.epex.services.NotImplementedRuntimeException;
import com.appiancorp.microsoftazure.encryption.MicrosoftAzureEncryptionService;
import com.appiancorp.suite.cfg.ProxyConfigurationData;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSources;

import org.apache.http.entity.ContentType;

/**
 * This class does not implement a streaming interface. while copilot throws in a uuid, this doesn't
 * support an explicit stream which can have multiple callbacks separately.
 */
public class StreamingGptCopilotClient extends AbstractCopilotClient implements LegacyAsyncCopilotClient<GptChatParticipant> {
    private final CopilotStreamingDataStore dataStore;
    private final ProxyConfigurationData proxyConfigurationDataAccessor;
    /**
     * Snapshot of the proxy settings the current event source factory was built with; it is null
     * when no proxy config was given, which turns off later rebuilds.
     */
    private volatile PreviousProxyConfig previousProxyConfig;
    /**
     * Base for rebuilt clients: OkHttp's newBuilder starts from its settings and shares its
     * connection pool and dispatcher.
     */
    private final OkHttpClient initialHttpClient;
    /**
     * Volatile because ensureProxySettingsAreCurrent swaps it under the lock, while startStreaming
     * reads it without the lock.
     */
    private volatile EventSource.Factory eventSourceFactory;
    /**
     * Shared by getInstance; once it exists, the arguments to later getInstance calls are ignored.
     */
    private static StreamingGptCopilotClient instance;

    public StreamingGptCopilotClient(CopilotStreamingDataStore dataStore, ProxyConfigurationData proxyConfigurationDataAccessor,
                                     MicrosoftAzureEncryptionService microsoftAzureEncryptionService) {
        super(microsoftAzureEncryptionService);
        this.dataStore = dataStore;
        this.proxyConfigurationDataAccessor = proxyConfigurationDataAccessor;
        this.previousProxyConfig = proxyConfigurationDataAccessor != null ? new PreviousProxyConfig(proxyConfigurationDataAccessor) : null;
        this.initialHttpClient = instantiateClient();
        this.eventSourceFactory = EventSources.createFactory(initialHttpClient);
    }

    public static synchronized StreamingGptCopilotClient getInstance(CopilotStreamingDataStore dataStore,
                                                                     ProxyConfigurationData proxyConfigurationDataAccessor,
                                                                     MicrosoftAzureEncryptionService microsoftAzureEncryptionService) {
        if (instance == null) {
            instance = new StreamingGptCopilotClient(dataStore, proxyConfigurationDataAccessor, microsoftAzureEncryptionService);
        }
        return instance;
    }

    @VisibleForTesting
    OkHttpClient instantiateClient() {
        if (proxyConfigurationDataAccessor != null && proxyConfigurationDataAccessor.isEnabled()) {
            // Attempt to setup the client with the proxy.
            return getProxyConfiguredClient(new OkHttpClient.Builder());
        }
        return new OkHttpClient();
    }

    @VisibleForTesting
    OkHttpClient getProxyConfiguredClient(OkHttpClient.Builder builder) {
        // The check is repeated here because ensureProxySettingsAreCurrent calls this method
        // directly; when the proxy is now off, the builder is built with only the settings it
        // already carried.
        if (proxyConfigurationDataAccessor != null && proxyConfigurationDataAccessor.isEnabled()) {
            builder.proxySelector(new ExcludedHostsProxySelector(proxyConfigurationDataAccessor))
                    .proxyAuthenticator(new ProxyAuthenticator(proxyConfigurationDataAccessor));
        }

        return builder.build();
    }

    @Deprecated
    public CopilotSendResult sendChatCompletionRequest(ICopilotSendRequest<GptChatParticipant> sendRequest) {
        // Always throws; streaming results are reached only through the UUID returned by
        // legacySendAsyncChatCompletionRequest.
        throw new UnsupportedOperationException("Deprecated, CopilotSendResult no longer returns a streamingUuid.");
    }

    private Request buildRequest(String bodyJson) {
        RequestBody requestBody = RequestBody.create(bodyJson, MediaType.parse(ContentType.APPLICATION_JSON.getMimeType()));
        String endpoint = getAzureEndpointFromAdminConsole();

        Request.Builder requestBuilder = new Request.Builder()
                .url(endpoint)
                .method(HttpMethod.POST.value(), requestBody)
                .addHeader(org.apache.http.HttpHeaders.ACCEPT, "text/event-stream");
        // The superclass headers are added after Accept through addHeader, which appends values
        // rather than replacing them.
        addHeaders(requestBuilder::addHeader);
        return requestBuilder.build();
    }

    private String setupStreaming(Request request, Consumer<ChatMessage> onComplete) {
        String uuid = UUID.randomUUID().toString();
        // The listener receives a callback that starts this same request again with whatever
        // listener it passes in, so it can reopen the stream without rebuilding the request.
        startStreaming(request, new CopilotEventSourceListener(dataStore, uuid, listener -> startStreaming(request, listener), onComplete));
        // Returned before any event arrives; the stream runs asynchronously, and its events go to
        // the listener keyed by this UUID.
        return uuid;
    }

    private void startStreaming(Request request, CopilotEventSourceListener listener) {
        // Checked before every start, including restarts, so a changed proxy config takes effect
        // on the next stream.
        ensureProxySettingsAreCurrent();
        this.eventSourceFactory.newEventSource(request, listener);
    }

    /**
     * Compares the current Proxy Config with the instance's previous Proxy Config.
     * If there is no previous Proxy Config, nothing changes.
     * If they're not equal, create a new client and update the instance's variable.
     */
    @VisibleForTesting
    synchronized void ensureProxySettingsAreCurrent() {
        // Synchronized so that concurrent starts rebuild the factory at most once per config
        // change.
        if (previousProxyConfig == null) return;
        if (previousProxyConfig.isCurrent(proxyConfigurationDataAccessor)) {
            return;
        }
        // Streams already open keep the old factory's client; only new event sources use the
        // rebuilt one.
        OkHttpClient httpClient = getProxyConfiguredClient(initialHttpClient.newBuilder());
        this.eventSourceFactory = EventSources.createFactory(httpClient);
        this.previousProxyConfig = new PreviousProxyConfig(proxyConfigurationDataAccessor);
    }

    @Override
    public String determineHighestSupportedModel() {
        // Always throws; this client does not detect models.
        throw new NotImplementedRuntimeException();
    }

    public String determineHighestSupportedModel(String endpoint, String apiKey) {
        throw new NotImplementedRuntimeException();
    }

    public String legacySendAsyncChatCompletionRequest(ICopilotSendRequest<GptChatParticipant> request, Consumer<ChatMessage> onComplete) {
        List<BaseChatMessage<GptChatParticipant>> chatMessages = request.getConversation().getMessages();
        // Each message becomes a map with the sender's participant name as role and its text as
        // content, in conversation order.
        List<Map<String, String>> listMessages = chatMessages.stream().map(message -> {
            Map<String, String> messageMap = new HashMap<>();
            messageMap.put("role", message.getFrom().getChatParticipantName());
            messageMap.put("content", message.getText());
            return messageMap;
        }).collect(Collectors.toList());

        String jsonBody = buildJsonBody(request.getCopilot(), listMessages);

        Request httpRequest = buildRequest(jsonBody);

        return setupStreaming(httpRequest, onComplete);
    }

    /**
     * Copies each proxy field with nulls turned into empty strings, so a setting that changes from
     * null to empty counts as unchanged.
     */
    private static class PreviousProxyConfig {
        private final boolean isEnabled;
        private final String host;
        private final int port;
        private final String excludedHosts;
        private final boolean isAuthRequired;
        private final String username;
        private final String password;

        public PreviousProxyConfig(ProxyConfigurationData proxyConfigurationDataAccessor) {
            this.isEnabled = proxyConfigurationDataAccessor.isEnabled();
            this.host = Strings.nullToEmpty(proxyConfigurationDataAccessor.getHost());
            this.port = proxyConfigurationDataAccessor.getPort();
            this.excludedHosts = Strings.nullToEmpty(proxyConfigurationDataAccessor.getExcludedHosts());
            this.isAuthRequired = proxyConfigurationDataAccessor.isAuthRequired();
            this.username = Strings.nullToEmpty(proxyConfigurationDataAccessor.getUsername());
            // The password is kept only when auth is required; otherwise the empty string is
            // stored.
            this.password = isAuthRequired ? Strings.nullToEmpty(proxyConfigurationDataAccessor.getPassword()) : "";
        }

        public boolean isCurrent(ProxyConfigurationData proxyConfigurationDataAccessor) {
            // A null config is never current, and every field must match for the snapshot to count
            // as current.
            return proxyConfigurationDataAccessor != null &&
                    isEnabled == proxyConfigurationDataAccessor.isEnabled() &&
                    host.equals(Strings.nullToEmpty(proxyConfigurationDataAccessor.getHost())) &&
                    port == proxyConfigurationDataAccessor.getPort() &&
                    excludedHosts.equals(Strings.nullToEmpty(proxyConfigurationDataAccessor.getExcludedHosts())) &&
                    isAuthRequired == proxyConfigurationDataAccessor.isAuthRequired() &&
                    username.equals(Strings.nullToEmpty(proxyConfigurationDataAccessor.getUsername())) &&
                    password.equals(Strings.nullToEmpty(proxyConfigurationDataAccessor.getPassword()));
        }
    }

    /**
     * Builds the JSON request body for a streaming chat completion.
     */
    private String buildJsonBody(Copilot copilot, List<Map<String, String>> messages) {
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("model", copilot.getModel().toString());
        bodyMap.put("messages", messages);
        bodyMap.put("temperature", copilot.getTemperature());
        // Every request body asks for streaming, which matches the event-stream Accept header set
        // in buildRequest.
        bodyMap.put("stream", true);  // Always true for this class.

        return new Gson().toJson(bodyMap);
    }
}
