/*
 * Reads the default Bedrock chosen region from the conf.chat-copilot configuration bundle, and
 * getDefaultBedrockRegion returns that property's string value.
 */
package com.talsatra.copilot.pdfToInterface;

import com.appiancorp.common.config.AbstractConfiguration;

public class PdfToInterfaceConfiguration extends AbstractConfiguration {

  private static final String DEFAULT_BEDROCK_REGION = "default.bedrock.chosen-region";
  private static final String RESOURCE_BUNDLE_NAME = "conf.chat-copilot";

  public PdfToInterfaceConfiguration() {
    super(RESOURCE_BUNDLE_NAME, true);
  }

  public String getDefaultBedrockRegion() {
    return getString(DEFAULT_BEDROCK_REGION);
  }
}
