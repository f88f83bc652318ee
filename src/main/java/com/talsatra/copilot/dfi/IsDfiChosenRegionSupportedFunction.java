/*
 * Answers, with no arguments, whether the Bedrock region configured for copilot can serve the
 * visualization builder copilot. eval takes the AI skill remote service's Bedrock region as a
 * fallback, lets the client configuration resolve the chosen region from it, and picks one of two
 * copilot ids by a feature toggle. It then asks the request bridge whether that copilot is
 * supported in that region for a gated model with an input context window of 28,000, and returns
 * the answer as an expression Boolean.
 */
package com.talsatra.copilot.dfi;

import com.talsatra.copilot.consumer.bridge.CopilotRequestBridge;
import com.talsatra.copilot.consumer.capability.ModelCapabilities;
import com.talsatra.copilot.providers.shared.CopilotBedrockClientConfiguration;
import com.appiancorp.core.Constants;
import com.appiancorp.core.expr.TalsatraScriptContext;
import com.appiancorp.core.expr.Domain;
import com.appiancorp.core.expr.EvalPath;
import com.appiancorp.core.expr.Id;
import com.appiancorp.core.expr.exceptions.ScriptException;
import com.appiancorp.core.expr.fn.Function;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.features.FeatureToggleClient;
import com.appiancorp.object.remote.RemoteRegistry;
import com.appiancorp.object.remote.aiskill.AiSkill;

import java.util.Optional;

import software.amazon.awssdk.regions.Region;

/**
 * A function that determines whether the copilot config region allows the DFI viz copilot to work.
 */
public class IsDfiChosenRegionSupportedFunction extends Function {

  private static final long serialVersionUID = 1L;
  public static final Id FN_ID = new Id(Domain.SYS, "isDfiChosenRegionSupported");

  private static final String DFI_USES_HAIKU = "ae.insights-data-exploration.vb-copilot-uses-haiku";
  private static final String HAIKU_COPILOT_ID = "haikuVizBuilderCopilotUuid";
  private static final String INSTANT_COPILOT_ID = "visualizationBuilderCopilotUuid";
  /**
   * Input context window size required of the model; it reaches the bridge only through the
   * ModelCapabilities built in eval.
   */
  private static final int DFI_REQUIRED_CONTEXT_WINDOW = 28_000;

  /**
   * The collaborators are transient, so Java serialization of this function skips them and they
   * exist only on the instance built by the constructor.
   */
  public final transient CopilotBedrockClientConfiguration copilotBedrockClientConfiguration;
  private final transient RemoteRegistry remoteRegistry;
  private final transient CopilotRequestBridge copilotRequestBridge;
  private final transient FeatureToggleClient featureToggleClient;

  public IsDfiChosenRegionSupportedFunction(
      CopilotBedrockClientConfiguration copilotBedrockClientConfiguration,
      RemoteRegistry remoteRegistry,
      CopilotRequestBridge copilotRequestBridge,
      FeatureToggleClient featureToggleClient) {
    this.copilotBedrockClientConfiguration = copilotBedrockClientConfiguration;
    this.remoteRegistry = remoteRegistry;
    this.copilotRequestBridge = copilotRequestBridge;
    this.featureToggleClient = featureToggleClient;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, TalsatraScriptContext context) throws ScriptException {
    check(value, 0, 0); // no arguments are given to this function

    AiSkill aiSkill = (AiSkill) remoteRegistry.getRemoteService("aiSkill");
    String aiSkillFallbackRegion = aiSkill.getBedrockRegion();

    // Optional.of needs a non-null value, so the AI skill must report a region here; the
    // configuration method receives it as the fallback for the chosen region.
    String configuredRegion =
        copilotBedrockClientConfiguration.getDefaultCopilotChosenRegion(
            Optional.of(aiSkillFallbackRegion));

    // With the toggle on the haiku copilot id is checked, otherwise the instant one; only the id
    // changes, not the capabilities.
    String copilotId = featureToggleClient.isFeatureEnabled(DFI_USES_HAIKU) ?
        HAIKU_COPILOT_ID : INSTANT_COPILOT_ID;

    // The configured region string is turned into an AWS SDK Region so the bridge can compare it
    // against where the copilot is offered.
    Region awsRegion = Region.of(configuredRegion);
    ModelCapabilities capabilities = ModelCapabilities.builder()
                                         .maxInputContextWindow(DFI_REQUIRED_CONTEXT_WINDOW)
                                         .isGated(true)
                                         .build();

    // The bridge's Java boolean is mapped onto the expression language's Boolean constants.
    return Type.BOOLEAN.valueOf(
        copilotRequestBridge.isSupported(copilotId, awsRegion, capabilities) ?
        Constants.BOOLEAN_TRUE :
        Constants.BOOLEAN_FALSE);
  }
}
