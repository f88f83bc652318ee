package com.talsatra.copilot.host;

import static com.talsatra.copilot.host.RunningHost.HOST;
import static com.talsatra.copilot.host.RunningHost.await;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appiancorp.core.data.Record;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;
import com.talsatra.copilot.consumer.bridge.CopilotRequestBridge;
import com.talsatra.copilot.consumer.dataStore.CopilotStreamingDataStore;
import com.talsatra.copilot.consumer.events.CopilotEventSourceListener;
import com.talsatra.copilot.consumer.bridge.CopilotSendResult;
import com.talsatra.copilot.consumer.models.ChatMessage;
import com.talsatra.copilot.iconRecommendation.FontAwesomeIconRecommendationFunction;
import com.talsatra.copilot.providers.messages.MessagesChunk;
import com.talsatra.copilot.providers.messages.MessagesChunkParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Proxy;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.jupiter.api.Test;

/** The copilot jobs that ask an LLM, run from the example's start against the LLM stand-in server. */
class CopilotJobsTest {
  private static final ObjectMapper JSON = new ObjectMapper();
  /**
   * This is the reply a legacy Claude send gives in place of an error; the last test compares
   * against it.
   */
  private static final String APOLOGY = "I had some trouble answering your question. Try again later, "
      + "or contact your administrator if the problem persists.";

  /** The body of the last request whose path contains the text. */
  private static JsonNode lastRequest(String pathPart) throws Exception {
    // The list holds requests from every earlier test, so the scan runs from the end and the
    // newest match wins.
    List<LlmStandInServer.Received> received = HOST.llmServer().received();
    for (int i = received.size() - 1; i >= 0; i--) {
      if (received.get(i).path().contains(pathPart)) {
        return JSON.readTree(received.get(i).body());
      }
    }
    // Throwing AssertionError reports a missing request as a test failure rather than a null body.
    throw new AssertionError("No request to " + pathPart);
  }

  private static Record message(String line) throws Exception {
    // The line is split at its first space into a function name and its argument text, so the line
    // must contain a space.
    String[] parts = line.split(" ", 2);
    return (Record) HOST.evaluate(parts[0], parts[1]).getValue();
  }

  /** How many model probes (GPT requests without a "model") the stand-in has received. */
  private static long probes() {
    // This is a substring check on the raw body, and it counts over the whole run, so callers
    // compare a count taken before with one taken after.
    return HOST.llmServer().received().stream().filter(r -> !r.body().contains("\"model\"")).count();
  }

  /** Waits until the streamed data for the id is done and gives it. */
  private static Record streamed(String streamingUuid) throws Exception {
    // The text form is polled because "isDone=true" appears in it; once it does, the same data is
    // fetched again as a Record.
    await("the stream " + streamingUuid + " done", () -> HOST.run("copilot_getStreamedData \"" + streamingUuid + "\"")
        .contains("isDone=true"));
    return (Record) HOST.call("copilot_getStreamedData", Type.STRING.valueOf(streamingUuid)).getValue();
  }

  @Test
  void gptSendInsertsTheRenderedPromptBeforeTheLastMessageAndGivesTheAnswer() throws Exception {
    // Four messages are expected: Hi, Hello, the rendered system prompt at index 2 just before the
    // last user message, and the question. The "llm" role is sent as "assistant".
    assertEquals("[role=LLM, content=Echo: What is an interface?, streamingUuid=]", HOST.run("send-copilot-completion "
        + "\"gptAssistant\" [{\"role\":\"user\",\"content\":\"Hi\"},{\"role\":\"llm\",\"content\":\"Hello\"},"
        + "{\"role\":\"user\",\"content\":\"What is an interface?\"}] {\"topic\":\"interfaces\"}"));
    JsonNode sent = lastRequest("/chat/completions");
    assertEquals("gpt-4", sent.get("model").asText());
    assertEquals(4, sent.get("messages").size());
    assertEquals("system", sent.get("messages").get(2).get("role").asText());
    assertEquals("You are a helpful assistant for interfaces. Answer briefly.\n", sent.get("messages").get(2).get("content").asText());
    assertEquals("assistant", sent.get("messages").get(1).get("role").asText());

    // A string passed where the context dictionary belongs is turned down with an argument error
    // before any request is sent.
    assertTrue(HOST.run("send-copilot-completion \"gptAssistant\" [{\"role\":\"user\",\"content\":\"Hi\"}] \"topic\"")
        .contains("The third argument to send-copilot-completion must be a Dictionary"));
    // An error status gives the endpoint's own error.
    String refused = HOST.run("send-copilot-completion \"gptAssistant\" [{\"role\":\"user\",\"content\":\" \"}] {}");
    assertTrue(refused.contains("No user message to answer"), refused);
  }

  @Test
  void chainedSendPassesEachAnswerToTheNextCopilot() throws Exception {
    // The second copilot gets the first one's answer as its question, so the echo is wrapped
    // twice.
    assertEquals("[role=LLM, content=Echo: Echo: What is a record?, streamingUuid=]", HOST.run(
        "send-chained-copilot-completion [\"gptAssistant\",\"gptAssistant\"] [{\"role\":\"user\",\"content\":\"Hi\"},"
            + "{\"role\":\"user\",\"content\":\"What is a record?\"}] {\"topic\":\"data\"}"));
    JsonNode second = lastRequest("/chat/completions");
    // In the second request, index 0 holds the system prompt rendered from the same context and
    // index 1 holds the first copilot's answer.
    assertEquals("Echo: What is a record?", second.get("messages").get(1).get("content").asText());
    assertEquals("You are a helpful assistant for data. Answer briefly.\n", second.get("messages").get(0).get("content").asText());
  }

  @Test
  void gptLegacyAsyncSendStreamsIntoTheDataStoreUntilCleanedUp() throws Exception {
    String id;
    // The appender has to be attached before the send so it catches the audit line, and closing it
    // detaches it again.
    try (RunningHost.AuditLines audit = new RunningHost.AuditLines()) {
      id = message("legacy-send-async-copilot-completion \"gptAssistant\" "
          + "[{\"role\":\"user\",\"content\":\"Stream this please\"}] {\"topic\":\"streams\"}").get("streamingUuid").toString();
      assertEquals("Echo: Stream this please", streamed(id).get("content").toString());
      // The legacy async path asks the endpoint for a stream.
      assertTrue(lastRequest("/chat/completions").get("stream").asBoolean());
      // The stop chunk, the end marker and the close complete the stream once.
      Thread.sleep(300);
      // Exactly one audit line after the wait shows the stream was completed once, not once per
      // completion signal.
      assertEquals(1, audit.lines.size(), audit.lines.toString());
    }

    HOST.run("cleanup-copilot-streamed-data [\"" + id + "\"]");
    // After cleanup the id reads as the empty default record, not as the finished stream.
    assertEquals("[isDone=false, isError=false, content=, errorMessage=]", HOST.run("copilot_getStreamedData \"" + id + "\""));
  }

  @Test
  void gptStreamThatDropsAfterA200IsRecordedAndRetried() throws Exception {
    CopilotStreamingDataStore store = HOST.context().getBean(CopilotStreamingDataStore.class);
    // The retry callback may run on another thread while await polls, so the list is a concurrent
    // one.
    List<CopilotEventSourceListener> retries = new CopyOnWriteArrayList<>();
    CopilotEventSourceListener listener = new CopilotEventSourceListener(store, "dropped", retries::add);
    // The response is built by hand with status 200 and an empty body, which gives onOpen a
    // successful start.
    Response ok = new Response.Builder().request(new Request.Builder().url(HOST.llmServer().baseUrl()).build())
        .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(ResponseBody.create("", null)).build();
    listener.onOpen(null, ok);
    // A failure after a 200 opening stands for a connection that drops mid-stream; the test
    // expects the store to mark an error and the callback to be called exactly once.
    listener.onFailure(null, new IOException("connection reset"), ok);
    assertTrue(store.get("dropped").getIsError());
    await("the retry", () -> retries.size() == 1);
  }

  @Test
  void supportedModelIsAskedOnceUntilTheCacheIsInvalidated() {
    // Invalidating first keeps an answer cached by an earlier test from hiding the probe.
    HOST.run("invalidate-cached-supported-copilot-model");
    long before = probes();
    assertEquals("gpt-4", HOST.run("getSupportedCopilotModel"));
    assertEquals("gpt-4", HOST.run("getSupportedCopilotModel"));
    // Two lookups in a row add only one probe, because the second is served from the cache.
    assertEquals(before + 1, probes());
    HOST.run("invalidate-cached-supported-copilot-model");
    assertEquals("gpt-4", HOST.run("getSupportedCopilotModel"));
    assertEquals(before + 2, probes());
  }

  @Test
  void bedrockMessagesSendCarriesTheCopilotConfigurationAndSystemPrompt() throws Exception {
    assertEquals("[role=LLM, content=Echo: Tell me about Bedrock, streamingUuid=]", HOST.run("send-copilot-completion "
        + "\"haikuAssistant\" [{\"role\":\"user\",\"content\":\"Tell me about Bedrock\"}] {\"topic\":\"clouds\"}"));
    // The colon in the model id is percent-encoded as %3A in the invoke path.
    JsonNode sent = lastRequest("/aws-proxy/bedrock-runtime/model/anthropic.claude-3-haiku-20240307-v1%3A0/invoke");
    // The expected max_tokens of 512 and top_p of 0.9 come from the copilot's configuration, not
    // from the request.
    assertEquals(512, sent.get("max_tokens").asInt());
    assertEquals(0.9, sent.get("top_p").asDouble(), 1e-6);
    assertEquals("You are a helpful assistant for clouds. Answer briefly.\n", sent.get("system").asText());
  }

  @Test
  void bedrockAsyncSendStreamsTheWholeTextAndAuditsOnce() throws Exception {
    try (RunningHost.AuditLines audit = new RunningHost.AuditLines()) {
      String id = message("send-async-copilot-completion \"haikuAssistant\" "
          + "[{\"role\":\"user\",\"content\":\"Stream from Bedrock\"}] {\"topic\":\"clouds\"}").get("streamingUuid").toString();
      Record done = streamed(id);
      // The streamed text ends in a newline, but the audit line at 241 records the output without
      // it.
      assertEquals("Echo: Stream from Bedrock\n", done.get("content").toString());
      assertEquals("false", done.get("isError").toString());
      await("the audit line", () -> !audit.lines.isEmpty());
      // An async send with no object records feature GENERIC and objectUuid null.
      assertEquals(List.of("feature=GENERIC objectUuid=null input=Stream from Bedrock output=Echo: Stream from Bedrock"),
          audit.lines);
    }
  }

  @Test
  void bedrockSendsCloseTheirClients() throws Exception {
    HOST.context(); // the program is started before its sockets are counted
    // This is the baseline; each send must give its sockets back for the count to return to it.
    long before = openSockets();
    for (int i = 0; i < 3; i++) {
      HOST.run("send-copilot-completion \"haikuAssistant\" [{\"role\":\"user\",\"content\":\"Sync\"}] {}");
      streamed(message("send-async-copilot-completion \"haikuAssistant\" [{\"role\":\"user\",\"content\":\"Async\"}] {}")
          .get("streamingUuid").toString());
    }
    // Both conditions must hold together: the socket count is back at or below the baseline and no
    // thread named aws-java-sdk-NettyEventLoop is alive.
    await("the Bedrock connections and threads closed", () -> openSockets() <= before && Thread.getAllStackTraces()
        .keySet().stream().noneMatch(thread -> thread.getName().startsWith("aws-java-sdk-NettyEventLoop")));
  }

  private static long openSockets() {
    // Each entry in /proc/self/fd is a link to an open descriptor, and links to sockets start with
    // "socket:", so this works only where /proc exists.
    try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
      return fds.filter(fd -> {
        try {
          return Files.readSymbolicLink(fd).toString().startsWith("socket:");
        } catch (IOException e) {
          // A descriptor that closes between the listing and the read is counted as not a socket.
          return false;
        }
      }).count();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Test
  void bedrockMessageDeltaKeepsItsStopReason() throws Exception {
    // The raw message_delta JSON is parsed on its own, with no request involved.
    MessagesChunk.MessageDelta delta = (MessagesChunk.MessageDelta) new MessagesChunkParser().parseChunk(
        "{\"type\":\"message_delta\",\"delta\":{\"stop_reason\":\"end_turn\",\"stop_sequence\":null},\"usage\":{}}");
    assertEquals("end_turn", delta.getMessageDeltaMetadata().orElseThrow().getStopReason().orElseThrow());
  }

  @Test
  void legacyAsyncSendOnBedrockCopilotsLandsTheText() throws Exception {
    for (String copilot : List.of("haikuAssistant", "claudeInstantAssistant")) {
      String id = message("legacy-send-async-copilot-completion \"" + copilot + "\" "
          + "[{\"role\":\"user\",\"content\":\"Legacy stream\"}] {}").get("streamingUuid").toString();
      // startsWith lets the two copilots differ in trailing text, such as a newline, after the
      // echo.
      assertTrue(streamed(id).get("content").toString().startsWith("Echo: Legacy stream"), copilot);
    }
  }

  @Test
  void legacyClaudeSendRendersHistoryAndQuestionAndApologisesForAnError() throws Exception {
    assertEquals("[role=LLM, content=Echo: What is two plus two?, streamingUuid=]", HOST.run("send-copilot-completion "
        + "\"claudeInstantAssistant\" [{\"role\":\"user\",\"content\":\"Hello Claude\"},"
        + "{\"role\":\"llm\",\"content\":\"Hi\"},{\"role\":\"user\",\"content\":\"What is two plus two?\"}] {}"));
    String prompt = lastRequest("anthropic.claude-instant-v1/invoke").get("prompt").asText();
    // The history is rendered as alternating "Human:" and "Assistant:" turns, each followed by a
    // blank line, and the new question comes last.
    assertTrue(prompt.contains("Human: \n\nHello Claude\n\nAssistant: \n\nHi\n\nHuman: \n\nWhat is two plus two?"), prompt);

    // Unlike the GPT path at 166, a blank message here gives the fixed apology rather than the
    // endpoint's error text.
    assertEquals("[role=LLM, content=" + APOLOGY + ", streamingUuid=]", HOST.run(
        "send-copilot-completion \"claudeInstantAssistant\" [{\"role\":\"user\",\"content\":\" \"}] {}"));
  }

  @Test
  void iconRecommendationListsTheAnswerAndAuditsItsInput() throws Exception {
    try (RunningHost.AuditLines audit = new RunningHost.AuditLines()) {
      // The function is called with the text to match and a comma-separated icon list, and it
      // returns a String array.
      String[] icons = (String[]) HOST.call("recommendFontAwesomeIcon", Type.STRING.valueOf("a button to save the form"),
          Type.STRING.valueOf("floppy-disk, trash")).getValue();
      String answer = "Echo: Recommend Icon only from the icons available in prompt. List of string which can be "
          + "parseable in java should be output";
      // The echoed reply is not a list literal, so the expected array comes from splitting it at
      // each comma.
      assertArrayEquals(answer.split(","), icons);
      assertTrue(lastRequest("/invoke").get("system").asText()
          .contains("Recommend icons for this text: a button to save the form\nChoose only from these icons: floppy-disk, trash"));
      assertEquals(1, audit.lines.size());
      assertTrue(audit.lines.get(0).startsWith("feature=ICON_RECOMMENDATION objectUuid=null input=a button to save the form "));

      // An empty input text is turned down with a message rather than sent.
      assertTrue(HOST.run("recommendFontAwesomeIcon \"\" \"floppy-disk\"").contains("Input text should not empty or null"));
    }
  }

  @Test
  void iconRecommendationReadsAListLiteralReply() throws Exception {
    // The proxy answers every bridge method with the same result holding a list literal, so no LLM
    // is reached.
    CopilotRequestBridge bridge = (CopilotRequestBridge) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {CopilotRequestBridge.class}, (proxy, method, args) -> new CopilotSendResult.Builder()
            .chatMessage(new ChatMessage.Builder().text("[\"floppy-disk\", \"trash\"]").build()).build());
    // Both the context and the third argument are null, which shows the function needs only the
    // bridge and its two values.
    Value icons = new FontAwesomeIconRecommendationFunction(bridge).eval(null,
        new Value[] {Type.STRING.valueOf("save or delete"), Type.STRING.valueOf("floppy-disk, trash")}, null);
    // A list literal reply is read as its elements, not split at commas.
    assertArrayEquals(new String[] {"floppy-disk", "trash"}, (String[]) icons.getValue());
  }
}
