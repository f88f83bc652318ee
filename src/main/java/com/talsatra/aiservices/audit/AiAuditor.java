package com.talsatra.aiservices.audit;

import org.apache.log4j.Logger;

/**
 * Records each AI feature execution as one line on its own audit logger: the feature, the object
 * it ran for, and the input and output texts.
 */
public class AiAuditor {
  private static final Logger AUDIT_LOG = Logger.getLogger("com.talsatra.aiservices.audit");

  public enum Feature {
    ICON_RECOMMENDATION,
    PDF_TO_INTERFACE,
    COPILOT_FOR_REPORTS,
    GENERIC
  }

  public void auditExecution(Feature feature, String objectUuid, String input, String output) {
    AUDIT_LOG.info(String.format("feature=%s objectUuid=%s input=%s output=%s", feature, objectUuid, input, output));
  }
}
