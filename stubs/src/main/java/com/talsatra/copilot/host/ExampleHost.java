// Example that plays the host program: it starts the plug-in's Spring context beside the LLM
// stand-in server, offers the plug-in's functions and reactions by name, schedules its cleanup
// tasks, and runs one call a line read from standard input.
package com.talsatra.copilot.host;

import com.appiancorp.content.CleanupFolderTimerTask;
import com.appiancorp.core.data.Dictionary;
import com.appiancorp.core.data.Record;
import com.appiancorp.core.data.Variant;
import com.appiancorp.core.expr.EvalPath;
import com.appiancorp.core.expr.TalsatraScriptContext;
import com.appiancorp.core.expr.fn.Function;
import com.appiancorp.core.expr.fn.FunctionSupplier;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.core.expr.portable.cdt.CopilotMessageConstants;
import com.appiancorp.core.expr.reaction.ReactionFunction;
import com.appiancorp.features.EngFeatureTogglesSpringConfig;
import com.appiancorp.microsoftazure.encryption.MicrosoftAzureEncryptionService;
import com.appiancorp.security.auth.SpringSecurityContext;
import com.appiancorp.suite.cfg.ProxyConfigurationData;
import com.appiancorp.suiteapi.content.InMemoryContentService;
import com.appiancorp.type.cdt.value.CopilotMessage;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talsatra.copilot.CopilotCoreSpringConfig;
import com.talsatra.copilot.CopilotSailFunctionSpringConfig;
import com.talsatra.copilot.consumer.CopilotConsumerSpringConfig;
import com.talsatra.copilot.folder.CopilotFolder;
import com.talsatra.copilot.providers.CopilotProviderSpringConfig;
import com.talsatra.copilot.registry.CopilotRegistrySpringConfig;
import com.talsatra.copilot.registry.tunable.TunableSpringConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

public final class ExampleHost implements AutoCloseable {
  private static final ObjectMapper JSON = new ObjectMapper();

  private final LlmStandInServer llmServer;
  private final AnnotationConfigApplicationContext context;
  private final Map<String, Function> functions = new TreeMap<>();
  private final Map<String, ReactionFunction> reactions = new TreeMap<>();
  private final Timer cleanupTimer = new Timer("cleanup-tasks", true);

  private ExampleHost(LlmStandInServer llmServer, AnnotationConfigApplicationContext context) {
    this.llmServer = llmServer;
    this.context = context;
    context.getBeansOfType(FunctionSupplier.class).values()
        .forEach(supplier -> supplier.getFunctions().forEach((id, fn) -> functions.put(id.getName(), fn)));
    context.getBeansOfType(ReactionFunction.class).values().forEach(reaction -> reactions.put(reaction.getKey(), reaction));
    for (CleanupFolderTimerTask task : context.getBeansOfType(CleanupFolderTimerTask.class).values()) {
      cleanupTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          if (task.enabled()) {
            task.run();
          }
        }
      }, task.getCleanupPeriodMs(), task.getCleanupPeriodMs());
    }
  }

  /**
   * Starts the LLM stand-in server, points the host settings at it (settings already given as
   * system properties are kept), then starts the plug-in's context as the host would.
   */
  public static ExampleHost start() {
    LlmStandInServer llmServer = LlmStandInServer.start();
    System.setProperty("aiSkill.systemToSystemUrl", llmServer.baseUrl());
    System.setProperty("conf.microsoftAzure.openai.chatCompletionEndpoint",
        llmServer.baseUrl() + "/openai/deployments/gpt-4/chat/completions?api-version=2024-02-01");
    setDefault("conf.microsoftAzure.openai.key", "local-key");
    setDefault("conf.chat-copilot.default.bedrock.chosen-region", "us-east-1");

    AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    context.register(CopilotCoreSpringConfig.class, CopilotSailFunctionSpringConfig.class,
        CopilotConsumerSpringConfig.class, CopilotProviderSpringConfig.class,
        CopilotRegistrySpringConfig.class, TunableSpringConfig.class, HostBeans.class);
    context.refresh();
    return new ExampleHost(llmServer, context);
  }

  private static void setDefault(String key, String value) {
    if (System.getProperty(key) == null) {
      System.setProperty(key, value);
    }
  }

  public AnnotationConfigApplicationContext context() {
    return context;
  }

  public LlmStandInServer llmServer() {
    return llmServer;
  }

  public Map<String, Function> functions() {
    return functions;
  }

  public Map<String, ReactionFunction> reactions() {
    return reactions;
  }

  /** Calls a function or reaction by name with the given argument values. */
  public Value call(String name, Value... args) throws Exception {
    if (functions.containsKey(name)) {
      return functions.get(name).eval(new EvalPath(), args, new TalsatraScriptContext());
    }
    if (reactions.containsKey(name)) {
      return reactions.get(name).activate(args);
    }
    throw new IllegalArgumentException("No function or reaction named " + name);
  }

  /** Calls a function or reaction by name with the values of its JSON arguments. */
  public Value evaluate(String name, String jsonArguments) throws Exception {
    List<Value> args = new ArrayList<>();
    // One value after another; readValues would unwrap a leading array and drop the rest.
    JsonParser parser = JSON.createParser(jsonArguments);
    for (JsonNode json = JSON.readTree(parser); json != null; json = JSON.readTree(parser)) {
      args.add(toValue(json));
    }
    return call(name, args.toArray(new Value[0]));
  }

  /** Runs one input line and gives the text printed for it; a failing line gives its error. */
  public String run(String line) {
    String[] parts = line.trim().split("\\s+", 2);
    String rest = parts.length > 1 ? parts[1].trim() : "";
    try {
      switch (parts[0]) {
        case "upload":
          Path file = Path.of(rest);
          String name = file.getFileName().toString();
          int dot = name.lastIndexOf('.');
          return String.valueOf(InMemoryContentService.getInstance().addDocument(
              context.getBean(CopilotFolder.class).getId(), dot < 0 ? name : name.substring(0, dot),
              dot < 0 ? "" : name.substring(dot + 1), Files.readAllBytes(file)));
        case "toggle":
          String[] toggle = rest.split("\\s+");
          context.getBean(EngFeatureTogglesSpringConfig.Toggles.class).setFeatureEnabled(toggle[0], "on".equals(toggle[1]));
          return toggle[0] + " " + toggle[1];
        case "sleep":
          Thread.sleep(Long.parseLong(rest));
          return "slept " + rest + " ms";
        default:
          Value result = evaluate(parts[0], rest);
          return result == null ? "null" : result.toString();
      }
    } catch (Exception e) {
      return "error: " + e;
    }
  }

  /** Turns JSON into a value as the host would pass it to a function or reaction. */
  static Value toValue(JsonNode json) {
    if (json.isNull()) {
      return Type.NULL.nullValue();
    } else if (json.isTextual()) {
      return Type.STRING.valueOf(json.asText());
    } else if (json.isInt()) {
      return Type.INTEGER.valueOf(json.asInt());
    } else if (json.isBoolean()) {
      return Type.BOOLEAN.valueOf(json.asBoolean());
    } else if (isMessage(json)) {
      return toMessage(json);
    } else if (json.isObject()) {
      Dictionary dictionary = new Dictionary();
      json.fields().forEachRemaining(e -> dictionary.put(e.getKey(), new Variant(toValue(e.getValue()))));
      return Type.DICTIONARY.valueOf(dictionary);
    } else if (json.isArray() && json.size() > 0 && isMessage(json.get(0))) {
      Record[] records = new Record[json.size()];
      for (int i = 0; i < records.length; i++) {
        records[i] = (Record) toMessage(json.get(i)).getValue();
      }
      return Type.getType(CopilotMessageConstants.QNAME).listOf().valueOf(records);
    } else if (json.isArray()) {
      String[] texts = new String[json.size()];
      for (int i = 0; i < texts.length; i++) {
        texts[i] = json.get(i).asText();
      }
      return Type.LIST_OF_STRING.valueOf(texts);
    }
    throw new IllegalArgumentException("Cannot pass " + json + " to the plug-in");
  }

  private static boolean isMessage(JsonNode json) {
    return json.isObject() && json.size() == 2 && json.has("role") && json.has("content");
  }

  private static Value toMessage(JsonNode json) {
    CopilotMessage message = new CopilotMessage();
    message.setRole(json.get("role").asText());
    message.setContent(json.get("content").asText());
    return message.toValue();
  }

  @Override
  public void close() {
    cleanupTimer.cancel();
    context.close();
    llmServer.close();
  }

  public static void main(String[] args) throws Exception {
    org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
    root.addAppender(new ConsoleAppender(new PatternLayout("%-5p %c - %m%n"), ConsoleAppender.SYSTEM_ERR));
    root.setLevel(Level.INFO);
    try (ExampleHost host = start();
         BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        if (!line.isBlank()) {
          System.out.println(host.run(line));
        }
      }
    }
  }

  /** The host beans that no host configuration imported by the plug-in provides. */
  @Configuration
  static class HostBeans {
    @Bean
    SpringSecurityContext springSecurityContext() {
      return new SpringSecurityContext();
    }

    @Bean
    ProxyConfigurationData proxyConfigurationData() {
      return new ProxyConfigurationData() {
        // Always reports that no proxy is in use, so the plug-in's HTTP clients connect straight
        // to the local server; the platform's own proxy configuration reflects the proxy settings
        // the host has instead.
        @Override public boolean isEnabled() { return false; }
        @Override public String getHost() { return null; }
        @Override public int getPort() { return 0; }
        @Override public String getExcludedHosts() { return ""; }
        @Override public boolean isAuthRequired() { return false; }
        @Override public String getUsername() { return null; }
        @Override public String getPassword() { return null; }
      };
    }

    /** Keys are kept as plain text here, so decrypting gives the text back. */
    @Bean
    MicrosoftAzureEncryptionService microsoftAzureEncryptionService() {
      return new MicrosoftAzureEncryptionService() {
        @Override public String decrypt(String encrypted) { return encrypted; }
        @Override public String decryptFromString(String encrypted) { return encrypted; }
      };
    }
  }
}
