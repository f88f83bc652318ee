/*
 * Reports, with no arguments, whether PDF to interface may be offered. The feature toggle must be
 * on. In addition, when the private AI toggle is on, the request bridge must confirm that the
 * request-metadata copilot runs in the default Bedrock region from PdfToInterfaceConfiguration,
 * for a gated model with an input context window of 48,000. With the private AI toggle off, the
 * region check is skipped and the feature counts as supported.
 */
package com.talsatra.copilot.pdfToInterface;

import com.talsatra.copilot.consumer.bridge.CopilotRequestBridge;
import com.talsatra.copilot.consumer.capability.ModelCapabilities;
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

import org.apache.log4j.Logger;

import software.amazon.awssdk.regions.Region;

/**
 * A function that determines whether the PDF to interface feature is enabled.
 */
public class IsPdfToInterfaceFeatureEnabled extends Function {

  private static final long serialVersionUID = 1L;
  public static final Logger LOG = Logger.getLogger(IsPdfToInterfaceFeatureEnabled.class);
  public static final Id FN_ID = new Id(Domain.SYS, "copilot_isPdfToInterfaceFeatureEnabled");
  private static final int FORTY_EIGHT_K = 48_000;

  private static final String COPILOT_ID = "requestMetadataCopilotUuid";

  private static final String PDF_TO_INTERFACE_TOGGLE =
      "ae.sites-portals-navigation.pdf-to-interface";

  private static final String PRIVATE_AI_TOGGLE =
      "ae.sites-portals-navigation.pdf-to-interface.private-ai";
  private final transient CopilotRequestBridge copilotRequestBridge;

  private final transient FeatureToggleClient featureToggleClient;

  private final transient PdfToInterfaceConfiguration configuration;

  public IsPdfToInterfaceFeatureEnabled(
      CopilotRequestBridge copilotRequestBridge,
      final FeatureToggleClient featureToggleClient,
      final PdfToInterfaceConfiguration configuration) {
    this.featureToggleClient = featureToggleClient;
    this.copilotRequestBridge = copilotRequestBridge;
    this.configuration = configuration;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, TalsatraScriptContext context)
      throws ScriptException {
    check(value, 0, 0); // no arguments are given to this function

    boolean isSupported;

    // The bridge is called only under private AI, so with that toggle off no region lookup or
    // capability check happens.
    if (featureToggleClient.isFeatureEnabled(PRIVATE_AI_TOGGLE)) {
      ModelCapabilities capabilities = ModelCapabilities.builder()
          .maxInputContextWindow(FORTY_EIGHT_K)
          .isGated(true)
          .build();

      // The region string comes from the conf.chat-copilot bundle through the injected
      // configuration.
      Region defaultBedrockRegion = Region.of(configuration.getDefaultBedrockRegion());

      isSupported = copilotRequestBridge.isSupported(COPILOT_ID, defaultBedrockRegion, capabilities);
    } else {
      isSupported = true;
    }

    // The main toggle is read whatever the region check returned; both values must be true for a
    // true result.
    boolean isEnabled = featureToggleClient.isFeatureEnabled(PDF_TO_INTERFACE_TOGGLE);

    return (isEnabled && isSupported) ?
        Type.BOOLEAN.valueOf(Constants.BOOLEAN_TRUE) :
        Type.BOOLEAN.valueOf(Constants.BOOLEAN_FALSE);
  }
}
