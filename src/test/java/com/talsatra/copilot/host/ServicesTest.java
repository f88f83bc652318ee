/*
 * Uses the services the program's context provides: registry reload from its YAML file, copilot
 * config overrides kept as content documents, scheduled cleanup of the copilot folder, and picking
 * a copilot id by region. The registry file lives in the temporary AE home copy made by
 * RunningHost, so tests may rewrite it, though they must restore it. Config overrides take effect
 * only while their feature toggle is on, so each test saves the toggle and restores it in finally.
 * Waiting on background work, such as reload polling and scheduled cleanup, is done with await.
 */
package com.talsatra.copilot.host;

import static com.talsatra.copilot.host.RunningHost.HOST;
import static com.talsatra.copilot.host.RunningHost.await;
import static com.talsatra.copilot.host.RunningHost.restoreProperty;
import static com.talsatra.copilot.host.RunningHost.toggles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appiancorp.suiteapi.content.ContentConstants;
import com.appiancorp.suiteapi.content.InMemoryContentService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talsatra.copilot.consumer.bridge.CopilotRequestBridge;
import com.talsatra.copilot.consumer.bridge.CopilotSendRequest;
import com.talsatra.copilot.consumer.models.ChatMessage;
import com.talsatra.copilot.consumer.models.ChatParticipant;
import com.talsatra.copilot.consumer.models.GenericConversation;
import com.talsatra.copilot.folder.CopilotFolder;
import com.talsatra.copilot.providers.CopilotDto;
import com.talsatra.copilot.providers.CopilotIdPicker;
import com.talsatra.copilot.registry.CopilotRegistry;
import com.talsatra.copilot.registry.tunable.ConfigOverridePromptTemplateProvider;
import com.talsatra.copilot.registry.tunable.CopilotConfigDto;
import com.talsatra.copilot.registry.tunable.service.CopilotConfigService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

/** The services the plug-in gives its host through the context the example starts. */
class ServicesTest {
  /**
   * Saving and deleting overrides, and applying them, depend on this toggle.
   */
  private static final String CONFIG_TOGGLE = "ae.insights-copilot.copilot-config";
  private static final String SONNET = "anthropic.claude-3-sonnet-20240229-v1:0";
  private static final String HAIKU = "anthropic.claude-3-haiku-20240307-v1:0";
  /**
   * This path points into the copied AE home, so rewriting it leaves the project's ae-home
   * untouched.
   */
  private static final Path REGISTRY_FILE =
      RunningHost.AE_HOME.resolve("deployment/web.war/copilot/copilot-registry-source.yml");

  /**
   * Beans are looked up by name to reach the config-override registry and bridge, which differ
   * from the registry a type lookup returns at 722.
   */
  private static <T> T bean(String name, Class<T> type) {
    return HOST.context().getBean(name, type);
  }

  private static boolean hasCopilot(CopilotRegistry registry, String id) {
    try {
      // For an unknown id fromId throws NoSuchElementException, which this turns into false.
      registry.fromId(id);
      return true;
    } catch (NoSuchElementException e) {
      return false;
    }
  }

  /** Replaces the registry file in one step, so a poll never reads it half written. */
  private static void writeRegistry(String yaml) throws Exception {
    // The temp file is made in the registry's own directory so the atomic move stays on one file
    // system.
    Path next = Files.createTempFile(REGISTRY_FILE.getParent(), "registry", ".tmp");
    Files.writeString(next, yaml);
    Files.move(next, REGISTRY_FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
  }

  // ---- Registry reload

  @Test
  void registryReloadSeesAnAddedCopilotAndAChangedModel() throws Exception {
    CopilotRegistry registry = HOST.context().getBean(CopilotRegistry.class);
    String original = Files.readString(REGISTRY_FILE);
    assertEquals(HAIKU, registry.fromId("haikuAssistant").getModelType());
    assertThrows(NoSuchElementException.class, () -> registry.fromId("addedAssistant"));
    try {
      // The replaced text includes the promptTemplateKeys line so only the haikuAssistant entry
      // changes model. The appended entry's indentation must fit the YAML list for the new copilot
      // to parse.
      writeRegistry(original.replace("modelType: \"" + HAIKU + "\"\n    promptTemplateKeys: [topic]",
          "modelType: \"" + SONNET + "\"\n    promptTemplateKeys: [topic]")
          + "  - copilotUrn: \"urn:designer:addedAssistant\"\n"
          + "    provider: bedrock-messages\n"
          + "    modelType: \"" + HAIKU + "\"\n"
          + "    configuration:\n"
          + "      max_tokens: 64\n");
      // The reload happens on a later poll, so the test waits instead of checking right away.
      await("the added copilot", () -> hasCopilot(registry, "addedAssistant"));
      assertEquals(HAIKU, registry.fromId("addedAssistant").getModelType());
      assertEquals(64, registry.fromId("addedAssistant").getConfiguration().orElseThrow().get("max_tokens"));
      assertEquals(SONNET, registry.fromId("haikuAssistant").getModelType());
      assertThrows(NoSuchElementException.class, () -> registry.fromId("noSuchCopilot"));
    } finally {
      writeRegistry(original);
      // Waiting until the added copilot is gone makes sure later tests see the original registry.
      await("the restored registry", () -> !hasCopilot(registry, "addedAssistant"));
    }
    assertEquals(HAIKU, registry.fromId("haikuAssistant").getModelType());
  }

  // ---- Copilot config overrides

  @Test
  void configOverrideIsStoredAppliedToRegistryPromptAndSendThenDeleted() throws Exception {
    CopilotConfigService service = HOST.context().getBean(CopilotConfigService.class);
    InMemoryContentService content = InMemoryContentService.getInstance();
    boolean toggleWas = toggles().isFeatureEnabled(CONFIG_TOGGLE);
    toggles().setFeatureEnabled(CONFIG_TOGGLE, true);
    try {
      // The first save creates both the config folder and a document whose UUID is the copilot id.
      service.saveCopilotConfig(new CopilotConfigDto("First prompt", 0.1f, "haikuAssistant", HAIKU, 100));
      Long folderId = content.getIdByUuid("SYSTEM_COPILOT_CONFIG_FOLDER_UUID");
      Long documentId = content.getIdByUuid("haikuAssistant");
      assertEquals(folderId, content.download(documentId, ContentConstants.VERSION_CURRENT, true)[0].getParent());
      CopilotConfigDto override = new CopilotConfigDto("Override prompt about ${topic}.", 0.7f, "haikuAssistant", SONNET, 777);
      service.saveCopilotConfig(override);
      // The second save reuses the same folder and document instead of creating new ones.
      assertEquals(folderId, content.getIdByUuid("SYSTEM_COPILOT_CONFIG_FOLDER_UUID"));
      assertEquals(documentId, content.getIdByUuid("haikuAssistant"));
      JsonNode stored = new ObjectMapper().readTree(content.download(documentId, ContentConstants.VERSION_CURRENT, true)[0].getBytes());
      // The stored JSON keeps maxTokens under that name, while the registry shows it as max_tokens
      // at 770.
      assertEquals(777, stored.get("maxTokens").asInt());
      assertEquals(override, service.getCopilotConfig("haikuAssistant"));

      // The override changes the model, temperature and max_tokens, but the provider stays as the
      // registry's.
      CopilotDto overridden = bean("configOverrideCopilotRegistry", CopilotRegistry.class).fromId("haikuAssistant");
      assertEquals(SONNET, overridden.getModelType());
      assertEquals(0.7f, overridden.getTemperature().orElseThrow());
      assertEquals(777, overridden.getConfiguration().orElseThrow().get("max_tokens"));
      assertEquals("bedrock-messages", overridden.getProvider());
      assertEquals("Override prompt about ${topic}.",
          HOST.context().getBean(ConfigOverridePromptTemplateProvider.class).getTemplateSourceCode("haikuAssistant"));

      // The size is taken before the send so get(before) is exactly this send's request.
      int before = HOST.llmServer().received().size();
      List<ChatMessage> messages = new ArrayList<>(List.of(
          new ChatMessage.Builder().from(ChatParticipant.USER).text("Which ship is fastest?").build()));
      Map<String, String> context = new HashMap<>(Map.of("topic", "ships"));
      ChatMessage answer = bean("configOverrideCopilotRequestBridge", CopilotRequestBridge.class)
          .sendCopilotCompletionRequest(new CopilotSendRequest.Builder().copilot("haikuAssistant")
              .conversation(new GenericConversation(messages, context)).to(ChatParticipant.USER).build())
          .getChatMessage();
      assertEquals(ChatParticipant.LLM, answer.getFrom());
      LlmStandInServer.Received sent = HOST.llmServer().received().get(before);
      // The request goes to the Sonnet model from the override, not to Haiku from the registry.
      assertEquals("/aws-proxy/bedrock-runtime/model/anthropic.claude-3-sonnet-20240229-v1%3A0/invoke", sent.path());
      JsonNode body = new ObjectMapper().readTree(sent.body());
      assertEquals(777, body.get("max_tokens").asInt());
      assertEquals("Override prompt about ships.", body.get("system").asText());

      assertTrue(service.deleteCopilotConfig("haikuAssistant"));
      // Deleting twice returns true and then false, and afterwards nothing is read back.
      assertFalse(service.deleteCopilotConfig("haikuAssistant"));
      assertNull(service.getCopilotConfig("haikuAssistant"));
    } finally {
      // This runs even if an assertion failed, so a stored override never leaks into other tests.
      service.deleteCopilotConfig("haikuAssistant");
      toggles().setFeatureEnabled(CONFIG_TOGGLE, toggleWas);
    }
  }

  @Test
  void withTheToggleOffSavesAndDeletesThrowAndAStoredOverrideIsNotApplied() throws Exception {
    CopilotConfigService service = HOST.context().getBean(CopilotConfigService.class);
    CopilotRegistry overrideRegistry = bean("configOverrideCopilotRegistry", CopilotRegistry.class);
    boolean toggleWas = toggles().isFeatureEnabled(CONFIG_TOGGLE);
    toggles().setFeatureEnabled(CONFIG_TOGGLE, true);
    try {
      service.saveCopilotConfig(new CopilotConfigDto("Override", 0.5f, "recommendIconUuid", SONNET, 999));
      assertEquals(999, overrideRegistry.fromId("recommendIconUuid").getConfiguration().orElseThrow().get("max_tokens"));

      // Once the toggle is off, saving and deleting throw, reading gives null, and the registry
      // falls back to its own entry, which has HAIKU and 256.
      toggles().setFeatureEnabled(CONFIG_TOGGLE, false);
      assertThrows(RuntimeException.class,
          () -> service.saveCopilotConfig(new CopilotConfigDto("Other", 0.5f, "recommendIconUuid", SONNET, 1)));
      assertThrows(RuntimeException.class, () -> service.deleteCopilotConfig("recommendIconUuid"));
      assertNull(service.getCopilotConfig("recommendIconUuid"));
      CopilotDto primary = overrideRegistry.fromId("recommendIconUuid");
      assertEquals(HAIKU, primary.getModelType());
      assertEquals(256, primary.getConfiguration().orElseThrow().get("max_tokens"));
      assertTrue(HOST.context().getBean(ConfigOverridePromptTemplateProvider.class)
          .getTemplateSourceCode("recommendIconUuid").contains("inputText"));
    } finally {
      // The toggle is turned back on first because deleting throws while it is off.
      toggles().setFeatureEnabled(CONFIG_TOGGLE, true);
      service.deleteCopilotConfig("recommendIconUuid");
      toggles().setFeatureEnabled(CONFIG_TOGGLE, toggleWas);
    }
  }

  // ---- Copilot folder cleanup

  @Test
  void scheduledCleanupDeletesDocumentsOlderThanMaxAgeAndKeepsNewerOnes() throws Exception {
    InMemoryContentService content = InMemoryContentService.getInstance();
    Long folderId = HOST.context().getBean(CopilotFolder.class).getId();
    assertEquals(folderId, content.getIdByUuid("SYSTEM_FOLDER_COPILOT"));
    Path file = Files.createTempFile("cleanup", ".txt");
    Files.writeString(file, "copilot output", StandardCharsets.UTF_8);
    String maxAgeWas = System.getProperty("conf.copilot.folder.maxDocumentAge");
    // The newer document is fresh and the older one is set two hours back, so only the older one
    // is past the max age of 1.
    System.setProperty("conf.copilot.folder.maxDocumentAge", "1");
    // The newer document is uploaded before try so finally can always delete it.
    Long newer = Long.valueOf(HOST.run("upload " + file));
    try {
      Long older = Long.valueOf(HOST.run("upload " + file));
      content.setCreatedTimestamp(older, new Date(System.currentTimeMillis() - 2 * 3_600_000L));
      // Cleanup runs on the schedule RunningHost sets, so the test waits for it.
      await("the older document deleted", () -> !List.of(children(content, folderId)).contains(older));
      assertTrue(List.of(children(content, folderId)).contains(newer));
    } finally {
      restoreProperty("conf.copilot.folder.maxDocumentAge", maxAgeWas);
      content.delete(newer, false);
    }
  }

  /**
   * Checked exceptions are wrapped so the lookup can be used inside the await lambda.
   */
  private static Long[] children(InMemoryContentService content, Long folderId) {
    try {
      return content.getChildrenIds(folderId, null, 0);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  // ---- Copilot id picker

  @Test
  void pickerGivesTheFirstIdWhoseModelIsSupportedInTheConfiguredRegion() {
    CopilotIdPicker picker = HOST.context().getBean(CopilotIdPicker.class);
    String regionKey = "conf.chat-copilot.default.bedrock.chosen-region";
    String regionWas = System.getProperty(regionKey);
    try {
      System.setProperty(regionKey, "us-east-1");
      // noSuchCopilot and gptAssistant are passed over, and the first listed id with a model
      // supported in us-east-1 is picked.
      assertEquals("visualizationBuilderCopilotUuid", picker.pickSupportedCopilotId(
          List.of("noSuchCopilot", "gptAssistant", "visualizationBuilderCopilotUuid", "haikuAssistant")));
      // Sonnet (3) is not offered in ap-northeast-1, Haiku is.
      System.setProperty(regionKey, "ap-northeast-1");
      assertEquals("haikuAssistant",
          picker.pickSupportedCopilotId(List.of("visualizationBuilderCopilotUuid", "haikuAssistant")));
      // When no listed id is supported in the region, the picker returns null.
      assertNull(picker.pickSupportedCopilotId(List.of("gptAssistant", "visualizationBuilderCopilotUuid")));
    } finally {
      restoreProperty(regionKey, regionWas);
    }
  }
}
