/*
 * Calls the copilot expression functions that need no LLM answer, either as command lines through
 * HOST.run or as typed values through HOST.call. The tests cover XML and PDF extraction, token
 * counts, model limits, system prompt rendering and message validation, as well as region and
 * feature-toggle checks and auditing. Tests that change a feature toggle or system property read
 * its value first and put it back in finally, because the program and its settings are shared by
 * every test in the run.
 */
package com.talsatra.copilot.host;

import static com.talsatra.copilot.host.RunningHost.HOST;
import static com.talsatra.copilot.host.RunningHost.restoreProperty;
import static com.talsatra.copilot.host.RunningHost.toggles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appiancorp.core.data.Dictionary;
import com.appiancorp.core.data.Variant;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;

import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The copilot expression functions that need no LLM answer, called as an expression would. */
class ExpressionFunctionsTest {
  /**
   * This is the system property that holds the chosen region; several tests set it and then
   * restore it.
   */
  private static final String REGION = "conf.chat-copilot.default.bedrock.chosen-region";
  private static final String PDF_TOGGLE = "ae.sites-portals-navigation.pdf-to-interface";
  private static final String HAIKU_TOGGLE = "ae.insights-data-exploration.vb-copilot-uses-haiku";
  /**
   * This text is what copilotValidateMessage returns when history plus message pass the limit.
   */
  private static final String LIMIT_REACHED = "It seems our conversation has reached its limit for this session. "
      + "If you have more questions about your report, start a new session.";

  @Test
  void extractXmlTextGivesTheFirstTagsTextOrNull() throws Exception {
    // Only the first matching tag's text is returned; the later "no" is ignored.
    assertEquals("yes", HOST.run("extractXmlText \"say <answer>yes</answer> <answer>no</answer>\" \"answer\""));
    // A closing tag that comes before any opening tag is skipped.
    assertEquals("hi", HOST.run("extractXmlText \"say </a> then <a>hi</a>\" \"a\""));

    Value noTag = HOST.call("extractXmlText", Type.STRING.valueOf("no tags here"), Type.STRING.valueOf("answer"));
    // With no tag the result is still typed as a String, but it is null.
    assertSame(Type.STRING, noTag.getType());
    assertTrue(noTag.isNull());
  }

  @Test
  void extractPdfContentGivesAnUploadedPdfsText(@TempDir Path dir) throws Exception {
    // The upload command prints the new document id, which is then passed on as the PDF argument.
    String form = HOST.run("upload " + pdf(dir.resolve("form.pdf"), "Name and address form"));
    String blank = HOST.run("upload " + pdf(dir.resolve("blank.pdf"), null));

    assertEquals("{success: true, result: Name and address form}", HOST.run("extractPdfContent " + form));
    // Passing the id as a typed document value gives the same result as the command line.
    assertEquals("{success: true, result: Name and address form}",
        HOST.call("extractPdfContent", Type.DOCUMENT.valueOf(Integer.valueOf(form))).toString());
    // A PDF with no text and an id of -1 both give success false, with no result field.
    assertEquals("{success: false}", HOST.run("extractPdfContent " + blank));
    assertEquals("{success: false}", HOST.run("extractPdfContent -1"));
  }

  @Test
  void getCopilotTokenCountCountsByTheCopilotsModel() throws Exception {
    // jtokkit for GPT ("hello world" is 2 tokens), one token per 4 characters for the others.
    assertEquals("2", HOST.run("getCopilotTokenCount \"hello world\" \"gptAssistant\""));
    // Here each model counts one token per 4 characters, rounded up: "hello world" has 11
    // characters, and 11/4 = 2.75 gives 3.
    assertEquals("3", HOST.run("getCopilotTokenCount \"hello world\" \"claudeInstantAssistant\""));
    assertEquals("3", HOST.run("getCopilotTokenCount \"hello world\" \"haikuAssistant\""));
    // A message adds 3 and its role; a list adds 3 more.
    assertEquals("6", HOST.run("getCopilotTokenCount {\"role\":\"user\",\"content\":\"hello world\"} \"gptAssistant\""));
    // The message costs 3 + 3 + 1, since "user" is 4 characters and so one token, giving 7; with
    // jtokkit the same is 2 + 3 + 1 = 6.
    assertEquals("7", HOST.run("getCopilotTokenCount {\"role\":\"user\",\"content\":\"hello world\"} \"haikuAssistant\""));
    assertEquals("9", HOST.run("getCopilotTokenCount [{\"role\":\"user\",\"content\":\"hello world\"}] \"gptAssistant\""));
    assertEquals("10", HOST.run("getCopilotTokenCount [{\"role\":\"user\",\"content\":\"hello world\"}] \"haikuAssistant\""));

    // A value that is neither text nor a message gives a null that keeps the integer type.
    Value otherType = HOST.call("getCopilotTokenCount", Type.INTEGER.valueOf(5), Type.STRING.valueOf("gptAssistant"));
    assertSame(Type.INTEGER, otherType.getType());
    assertTrue(otherType.isNull());
  }

  @Test
  void getCopilotMaxTokenCountForModelGivesTheModelsLimit() {
    // The 8192 for gpt-4 matches the maxTokenCount in the GPT4 entry of LegacyModel.
    assertEquals("8192", HOST.run("getCopilotMaxTokenCountForModel \"gptAssistant\""));
    assertEquals("100000", HOST.run("getCopilotMaxTokenCountForModel \"claudeInstantAssistant\""));
    assertEquals("200000", HOST.run("getCopilotMaxTokenCountForModel \"haikuAssistant\""));
  }

  @Test
  void getCopilotSystemPromptFunctionRendersTheTemplateWithTheContext() {
    // The topic from the context is filled into the copilot's template, which ends with a newline.
    assertEquals("You are a helpful assistant for maps. Answer briefly.\n",
        HOST.run("getCopilotSystemPromptFunction {\"topic\":\"maps\"} \"gptAssistant\""));
    // A plain string in place of the context dictionary comes back as error text, not as a thrown
    // exception.
    assertEquals("error: java.lang.IllegalArgumentException: The first argument to getCopilotSystemPromptFunction "
        + "must be a Dictionary", HOST.run("getCopilotSystemPromptFunction \"maps\" \"gptAssistant\""));
  }

  @Test
  void getCopilotTokenCountForSystemPromptCountsTheRenderedPrompt() {
    assertEquals("11", HOST.run("getCopilotTokenCountForSystemPrompt {\"topic\":\"maps\"} \"gptAssistant\""));
    // The rendered prompt has 54 characters.
    assertEquals("14", HOST.run("getCopilotTokenCountForSystemPrompt {\"topic\":\"maps\"} \"haikuAssistant\""));
    assertEquals("error: java.lang.IllegalArgumentException: The first argument to getCopilotTokenCountForSystemPrompt "
        + "must be a Dictionary", HOST.run("getCopilotTokenCountForSystemPrompt \"maps\" \"gptAssistant\""));
  }

  @Test
  void copilotValidateMessagePassesAFittingMessageAndRejectsATooLongOne() throws Exception {
    // The context is built as a real Dictionary holding a Variant, which is the form the
    // command-line {"topic":...} argument stands for.
    Dictionary context = new Dictionary();
    context.put("topic", new Variant(Type.STRING.valueOf("maps")));
    Value fits = HOST.call("copilotValidateMessage", Type.STRING.valueOf("hello world"),
        Type.DICTIONARY.valueOf(context), Type.STRING.valueOf("gptAssistant"), Type.INTEGER.valueOf(10));
    // A message that fits gives an empty string rather than null.
    assertEquals("", fits.getValue());

    // Each "hello " counts as at least one token, so 8,000 of them exceed the 8192 limit however
    // they are counted.
    String tooLong = "hello ".repeat(8_000);
    assertEquals(LIMIT_REACHED, HOST.run("copilotValidateMessage \"" + tooLong + "\" {\"topic\":\"maps\"} \"gptAssistant\" 0"));
  }

  @Test
  void copilotValidateMessageKeeps200TokensBelowTheModelLimit() {
    // gpt-4 allows 8192, so history and message together must stay below 7992; "hello world" is 2.
    assertEquals("", HOST.run("copilotValidateMessage \"hello world\" {\"topic\":\"maps\"} \"gptAssistant\" 7989"));
    // 7989 + 2 = 7991 stays below 7992 and passes, while 7990 + 2 = 7992 reaches it and gets the
    // limit message.
    assertEquals(LIMIT_REACHED, HOST.run("copilotValidateMessage \"hello world\" {\"topic\":\"maps\"} \"gptAssistant\" 7990"));
    // A system prompt that alone reaches the limit gives the report message.
    assertEquals("Sorry, this report was too large to analyze. Remove fields or add filters, then try again.",
        HOST.run("copilotValidateMessage \"hi\" {\"topic\":\"" + "maps ".repeat(8_000) + "\"} \"gptAssistant\" 0"));
  }

  @Test
  void areAiSkillServicesSupportedGivesTheCheckersAnswer() {
    assertEquals("true", HOST.run("areAiSkillServicesSupported"));
    // clearProperty returns the old value, so finally can put it back.
    String url = System.clearProperty("aiSkill.systemToSystemUrl");
    try {
      assertEquals("false", HOST.run("areAiSkillServicesSupported"));
    } finally {
      System.setProperty("aiSkill.systemToSystemUrl", url);
    }
  }

  @Test
  void pdfToInterfaceFeatureIsEnabledOnlyWithItsToggleAndASupportedRegion() {
    boolean toggle = toggles().isFeatureEnabled(PDF_TOGGLE);
    String region = System.getProperty(REGION);
    try {
      toggles().setFeatureEnabled(PDF_TOGGLE, false);
      assertEquals("false", HOST.run("copilot_isPdfToInterfaceFeatureEnabled"));
      toggles().setFeatureEnabled(PDF_TOGGLE, true);
      assertEquals("true", HOST.run("copilot_isPdfToInterfaceFeatureEnabled"));
      // Even with the toggle on, the region us-west-1 turns the feature off.
      System.setProperty(REGION, "us-west-1");
      assertEquals("false", HOST.run("copilot_isPdfToInterfaceFeatureEnabled"));
    } finally {
      toggles().setFeatureEnabled(PDF_TOGGLE, toggle);
      System.setProperty(REGION, region);
    }
  }

  @Test
  void isDfiChosenRegionSupportedChecksTheCopilotTheHaikuToggleChooses() {
    boolean toggle = toggles().isFeatureEnabled(HAIKU_TOGGLE);
    String region = System.getProperty(REGION);
    try {
      // Haiku is offered in ap-northeast-1, Sonnet is not.
      System.setProperty(REGION, "ap-northeast-1");
      toggles().setFeatureEnabled(HAIKU_TOGGLE, true);
      // The same region gives different answers depending on which copilot the Haiku toggle
      // selects.
      assertEquals("true", HOST.run("isDfiChosenRegionSupported"));
      toggles().setFeatureEnabled(HAIKU_TOGGLE, false);
      assertEquals("false", HOST.run("isDfiChosenRegionSupported"));
    } finally {
      toggles().setFeatureEnabled(HAIKU_TOGGLE, toggle);
      System.setProperty(REGION, region);
    }
  }

  @Test
  void regionChecksFollowTheCapabilityRules() {
    boolean toggle = toggles().isFeatureEnabled(PDF_TOGGLE);
    String region = System.getProperty(REGION);
    // This property may be unset, so restoreProperty clears it again when it was null.
    String aiSkillRegion = System.getProperty("aiSkill.bedrockRegion");
    try {
      toggles().setFeatureEnabled(PDF_TOGGLE, true);
      // Haiku is gated in eu-west-1, which the metadata copilot accepts.
      System.setProperty(REGION, "eu-west-1");
      assertEquals("true", HOST.run("copilot_isPdfToInterfaceFeatureEnabled"));
      // GovCloud regions answer as us-east-1.
      System.setProperty(REGION, "us-gov-west-1");
      assertEquals("true", HOST.run("copilot_isPdfToInterfaceFeatureEnabled"));
      // With no chosen region, the visualization check falls back to the AI skill's region.
      System.setProperty(REGION, "");
      System.setProperty("aiSkill.bedrockRegion", "eu-west-3");
      assertEquals("true", HOST.run("isDfiChosenRegionSupported"));
    } finally {
      toggles().setFeatureEnabled(PDF_TOGGLE, toggle);
      System.setProperty(REGION, region);
      restoreProperty("aiSkill.bedrockRegion", aiSkillRegion);
    }
  }

  @Test
  void auditPdfToInterfaceUsageRecordsOneAuditLine() {
    try (RunningHost.AuditLines audit = new RunningHost.AuditLines()) {
      // Auditing returns an empty string; the title and ui id are written into output as bracketed
      // lists.
      assertEquals("", HOST.run("auditPdfToInterfaceUsage \"doc-1\" \"Form\" \"ui-1\""));
      assertEquals(1, audit.lines.size());
      assertTrue(audit.lines.get(0).startsWith("feature=PDF_TO_INTERFACE "), audit.lines.get(0));
      assertTrue(audit.lines.get(0).endsWith("input=doc-1 output=[title:[Form], ui:[ui-1]]"), audit.lines.get(0));

      // With a null title no audit line is written, so the count stays at 1.
      HOST.run("auditPdfToInterfaceUsage \"doc-1\" null \"ui-1\"");
      assertEquals(1, audit.lines.size());
    }
  }

  /** Writes a one-page PDF holding the text, or no text at all when it is null. */
  private static Path pdf(Path file, String text) throws Exception {
    // An empty page is always added first; when text is null no content stream is opened, and the
    // saved PDF has no text to extract.
    try (PDDocument document = new PDDocument()) {
      PDPage page = new PDPage();
      document.addPage(page);
      if (text != null) {
        try (PDPageContentStream content = new PDPageContentStream(document, page)) {
          content.beginText();
          content.setFont(PDType1Font.HELVETICA, 12);
          // The text starts 50 units from the left and 700 from the bottom of the page, in
          // 12-point Helvetica.
          content.newLineAtOffset(50, 700);
          content.showText(text);
          content.endText();
        }
      }
      document.save(file.toFile());
    }
    // The path is returned so the caller can put it straight into an upload command.
    return file;
  }
}
