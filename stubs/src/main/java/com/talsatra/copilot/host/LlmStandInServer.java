/*
 * Local stand-in for the LLM services the copilot clients call: GPT chat completions (sync JSON,
 * model probe and SSE streaming), the Bedrock runtime (InvokeModel with Messages or legacy
 * completion bodies, and InvokeModelWithResponseStream as AWS event-stream frames) and the host's
 * language-model service. Every answer is computed from what was sent ("Echo: " + the last user
 * message); nothing is canned. Section numbers (§) refer to the shared wire-contract notes (servers.md).
 */
package com.talsatra.copilot.host;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import software.amazon.eventstream.HeaderValue;
import software.amazon.eventstream.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LlmStandInServer implements AutoCloseable {

    /** One request as received: raw path (+ "?" + raw query) and body text. */
    public record Received(String path, String body) {}

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Pattern BEDROCK = Pattern.compile("/model/([^/]+)/(invoke-with-response-stream|invoke)(?=/|$)");
    private static final Pattern DEPLOYMENT = Pattern.compile("/deployments/([^/?]+)");
    private static final String NO_USER = "No user message to answer";

    private final List<Received> received = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService executor = Executors.newFixedThreadPool(8, r -> {
        Thread t = new Thread(r, "llm-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer server;

    private LlmStandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor); // streams run on their own pool thread and do not block other requests
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static LlmStandInServer start() {
        try {
            LlmStandInServer s = new LlmStandInServer();
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start LLM stand-in server", e);
        }
    }

    /** "http://127.0.0.1:PORT", no trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Everything received so far, in arrival order (a copy). */
    public List<Received> received() {
        synchronized (received) {
            return List.copyOf(received);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- dispatch (§0)

    private void handle(HttpExchange ex) {
        String rawPath = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
        Matcher bedrock = BEDROCK.matcher(rawPath);
        boolean isBedrock = bedrock.find(), isStream = isBedrock && bedrock.group(2).endsWith("-stream");
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (received) {
                received.add(new Received(query == null ? rawPath : rawPath + "?" + query, body));
            }
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Allow", "POST");
                sendJson(ex, 405, gptError("Method " + ex.getRequestMethod() + " not allowed", "405"));
                return;
            }
            JsonNode json = parse(body);
            if (json == null) { badRequest(ex, isBedrock, "Request body is not a JSON object"); return; }
            if (!isBedrock && !json.has("model")) { gptProbe(ex, rawPath, json); return; }
            // Only non-streaming Bedrock requests may carry a legacy "prompt" body; a streaming
            // request without "messages" ends in a 400 below, although Bedrock also streams
            // text-completion models.
            if (isBedrock && !isStream && !json.has("messages")) {
                if (json.has("prompt")) legacyCompletion(ex, json);
                else badRequest(ex, true, "Body has neither \"messages\" nor \"prompt\"");
                return;
            }
            String question = lastUserText(json.path("messages"));
            if (question == null) { badRequest(ex, isBedrock, NO_USER); return; }
            String reply = "Echo: " + question;
            // Usage counts whitespace-separated words, whereas the real services count model
            // tokens; for example the reply "Echo: hi there" counts as 3.
            int in = inputWords(json), out = words(reply);
            if (isBedrock) {
                String modelId = URLDecoder.decode(bedrock.group(1).replace("+", "%2B"), StandardCharsets.UTF_8);
                if (isStream) bedrockStream(ex, modelId, reply, in, out);
                else bedrockInvoke(ex, modelId, reply, in, out);
            } else if (json.path("stream").asBoolean(false)) {
                gptStream(ex, reply);
            } else {
                // The reply always names gpt-4 whatever "model" the request gives, while the real
                // service names the model that answered.
                sendJson(ex, 200, completion("gpt-4", reply, in, out));
            }
        } catch (Exception e) {
            String msg = "Stand-in server error: " + e;
            try {
                if (ex.getResponseCode() == -1 && isBedrock) sendBedrockError(ex, 500, "InternalServerException", msg);
                else if (ex.getResponseCode() == -1) sendJson(ex, 500, gptError(msg, "500"));
                else if (isStream) exceptionFrame(ex.getResponseBody(), msg); // an SSE stream just ends here
            } catch (Exception ignored) {
                // the client went away; nothing more to do
            }
        } finally {
            ex.close();
        }
    }

    private static JsonNode parse(String body) {
        try {
            JsonNode json = MAPPER.readTree(body);
            return json != null && json.isObject() ? json : null;
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- GPT (§1, §1b, §2)

    private void gptProbe(HttpExchange ex, String rawPath, JsonNode json) throws IOException {
        Matcher m = DEPLOYMENT.matcher(rawPath);
        String deployment = m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : "";
        // Any deployment name is answered, reported as gpt-4 unless it is gpt-4 or gpt-4-32k (in
        // any case, kept as sent); Azure OpenAI instead fails a request for a deployment that does
        // not exist.
        String model = deployment.equalsIgnoreCase("gpt-4") || deployment.equalsIgnoreCase("gpt-4-32k")
                ? deployment : "gpt-4";
        JsonNode msgs = json.path("messages");
        String last = msgs.size() > 0 ? text(msgs.get(msgs.size() - 1).path("content")) : null;
        String reply = last == null ? "" : "Echo: " + last;
        sendJson(ex, 200, completion(model, reply, inputWords(json), words(reply)));
    }

    private Map<String, Object> completion(String model, String reply, int in, int out) {
        return obj("id", "chatcmpl-local-" + ids.incrementAndGet(), "object", "chat.completion",
                "created", Instant.now().getEpochSecond(), "model", model,
                "choices", List.of(obj("index", 0, "message", obj("role", "assistant", "content", reply),
                        "finish_reason", "stop")),
                "usage", obj("prompt_tokens", in, "completion_tokens", out, "total_tokens", in + out));
    }

    private void gptStream(HttpExchange ex, String reply) throws IOException {
        String id = "chatcmpl-local-" + ids.incrementAndGet();
        long created = Instant.now().getEpochSecond();
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);
        OutputStream os = ex.getResponseBody();
        List<Map<String, Object>> deltas = new ArrayList<>();
        deltas.add(obj("role", "assistant", "content", ""));
        for (String piece : pieces(reply)) deltas.add(obj("content", piece));
        for (Map<String, Object> delta : deltas) sse(os, chunk(id, created, delta, null));
        sse(os, chunk(id, created, obj(), "stop"));
        sse(os, "[DONE]");
    }

    private static String chunk(String id, long created, Map<String, Object> delta, String finish)
            throws JsonProcessingException {
        return MAPPER.writeValueAsString(obj("id", id, "object", "chat.completion.chunk", "created", created,
                "model", "gpt-4", "choices", List.of(obj("index", 0, "delta", delta, "finish_reason", finish))));
    }

    private static void sse(OutputStream os, String data) throws IOException {
        os.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
        os.flush();
    }

    // ---------------------------------------------------------------- Bedrock (§4, §5, §6)

    private void bedrockInvoke(HttpExchange ex, String modelId, String reply, int in, int out) throws IOException {
        // Neither "anthropic_version" nor "max_tokens" is checked and no length limit is applied,
        // whereas Bedrock rejects a Claude Messages body that lacks them.
        sendJson(ex, 200, obj("id", "msg_bdrk_local" + ids.incrementAndGet(), "type", "message",
                "role", "assistant", "model", modelId, "content", List.of(obj("type", "text", "text", reply)),
                "stop_reason", "end_turn", "stop_sequence", null, "usage", obj("input_tokens", in, "output_tokens", out,
                        "cache_creation_input_tokens", 0, "cache_read_input_tokens", 0)));
    }

    private void bedrockStream(HttpExchange ex, String modelId, String reply, int in, int out) throws IOException {
        long start = System.currentTimeMillis();
        ex.getResponseHeaders().set("Content-Type", "application/vnd.amazon.eventstream");
        ex.getResponseHeaders().set("X-Amzn-Bedrock-Content-Type", "application/json");
        ex.sendResponseHeaders(200, 0);
        OutputStream os = ex.getResponseBody();
        frame(os, obj("type", "message_start", "message", obj("id", "msg_bdrk_local" + ids.incrementAndGet(),
                "type", "message", "role", "assistant", "model", modelId, "content", List.of(),
                "stop_reason", null, "stop_sequence", null, "usage", obj("input_tokens", in, "output_tokens", 1))));
        long firstByte = System.currentTimeMillis() - start;
        frame(os, obj("type", "content_block_start", "index", 0, "content_block", obj("type", "text", "text", "")));
        for (String piece : pieces(reply)) {
            frame(os, obj("type", "content_block_delta", "index", 0, "delta", obj("type", "text_delta", "text", piece)));
        }
        frame(os, obj("type", "content_block_stop", "index", 0));
        frame(os, obj("type", "message_delta", "delta", obj("stop_reason", "end_turn", "stop_sequence", null),
                "usage", obj("output_tokens", out)));
        Map<String, Object> metrics = obj("inputTokenCount", in, "outputTokenCount", out,
                "invocationLatency", System.currentTimeMillis() - start, "firstByteLatency", firstByte);
        frame(os, obj("type", "message_stop", "amazon-bedrock-invocationMetrics", metrics,
                "amazon_bedrock_invocationMetrics", metrics));
    }

    /** One event-stream frame carrying a chunk: payload {"bytes": base64(chunk JSON)}. */
    private static void frame(OutputStream os, Map<String, Object> chunk) throws IOException {
        String b64 = Base64.getEncoder().encodeToString(MAPPER.writeValueAsBytes(chunk));
        write(os, ":event-type", "chunk", ":message-type", "event", obj("bytes", b64));
    }

    /** In-stream error (§5): plain JSON payload, not base64. */
    private static void exceptionFrame(OutputStream os, String message) throws IOException {
        write(os, ":exception-type", "internalServerException", ":message-type", "exception", obj("message", message));
    }

    private static void write(OutputStream os, String k1, String v1, String k2, String v2, Object payload)
            throws IOException {
        Map<String, HeaderValue> headers = new LinkedHashMap<>();
        headers.put(k1, HeaderValue.fromString(v1));
        headers.put(":content-type", HeaderValue.fromString("application/json"));
        headers.put(k2, HeaderValue.fromString(v2));
        new Message(headers, MAPPER.writeValueAsBytes(payload)).encode(os);
        os.flush();
    }

    private void legacyCompletion(HttpExchange ex, JsonNode json) throws IOException {
        String prompt = json.path("prompt").asText("");
        int from = prompt.lastIndexOf("Human:"); // text after the last "Human:" (any whitespace) ...
        int to = from < 0 ? -1 : prompt.indexOf("\n\nAssistant:", from); // ... up to "\n\nAssistant:"
        String question = from < 0 ? "" : prompt.substring(from + 6, to < 0 ? prompt.length() : to).trim();
        if (question.isEmpty()) { badRequest(ex, true, NO_USER); return; }
        sendJson(ex, 200, obj("completion", "Echo: " + question, "stop_reason", "stop_sequence", "stop", "\n\nHuman:"));
    }

    // ---------------------------------------------------------------- helpers

    /** Text of the last messages[] entry with role "user", or null when absent or blank. */
    private static String lastUserText(JsonNode messages) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if ("user".equalsIgnoreCase(messages.get(i).path("role").asText())) {
                String t = text(messages.get(i).path("content"));
                return t == null || t.isBlank() ? null : t;
            }
        }
        return null;
    }

    /** A content value as text: a plain string, or the first part of an array (string or {"text": ...}). */
    private static String text(JsonNode content) {
        if (content.isTextual()) return content.asText();
        // Only the first content part is read, so later parts of a multi-part message never reach
        // the reply, while a real model reads every part.
        if (content.isArray() && content.size() > 0) {
            JsonNode first = content.get(0);
            return first.isTextual() ? first.asText() : first.path("text").isTextual() ? first.path("text").asText() : null;
        }
        return null;
    }

    /** Word count of everything sent: all message texts plus a string "system" prompt. */
    private static int inputWords(JsonNode json) {
        int n = words(json.path("system").asText(""));
        for (JsonNode msg : json.path("messages")) {
            JsonNode c = msg.path("content");
            if (c.isArray()) for (JsonNode part : c) n += words(part.isTextual() ? part.asText() : part.path("text").asText(""));
            else n += words(c.asText(""));
        }
        return n;
    }

    private static int words(String s) {
        return s == null || s.isBlank() ? 0 : s.trim().split("\\s+").length;
    }

    /** Word pieces that concatenate back to exactly {@code s} (each keeps its trailing whitespace). */
    private static List<String> pieces(String s) {
        // Deltas are whole words keeping their trailing whitespace, unlike the real services'
        // token-sized deltas; for example "Echo: hi" streams as "Echo: " then "hi".
        return List.of(s.split("(?<=\\s)(?=\\S)"));
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> gptError(String message, String code) {
        String type = code.startsWith("4") ? "invalid_request_error" : "server_error";
        return obj("error", obj("message", message, "type", type, "code", code));
    }

    private static void badRequest(HttpExchange ex, boolean bedrock, String message) throws IOException {
        if (bedrock) sendBedrockError(ex, 400, "ValidationException", message);
        else sendJson(ex, 400, gptError(message, "400"));
    }

    private static void sendBedrockError(HttpExchange ex, int status, String type, String message) throws IOException {
        ex.getResponseHeaders().set("x-amzn-ErrorType", type);
        sendJson(ex, status, obj("message", message));
    }

    private static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = MAPPER.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
