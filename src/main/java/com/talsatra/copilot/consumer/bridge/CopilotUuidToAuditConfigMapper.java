package com.talsatra.copilot.consumer.bridge;

import com.talsatra.aiservices.audit.AiAuditor;
import com.talsatra.copilot.consumer.models.Conversation;

/**
 * Mapper from a Copilot UUID (as can be invoked by this bridge) to the {@link AuditConfig} to use for it.
 *
 * Note: returns null to indicate that no audit logging should be done for the mapped copilot.
 */
public class CopilotUuidToAuditConfigMapper {

    /**
     * These configs are static and shared by every caller. Reports and generic both log full input
     * and output with the default formatters.
     */
    private static final AuditConfig COPILOT_FOR_REPORTS_CFG = new AuditConfig(AiAuditor.Feature.COPILOT_FOR_REPORTS);
    /**
     * Differs from the default only in its input formatter, which trims the logged text down to
     * the PDF content.
     */
    private static final AuditConfig PDF_TO_INTERFACE_CFG = new AuditConfig(AiAuditor.Feature.PDF_TO_INTERFACE).builder()
            .inputFormatter(CopilotUuidToAuditConfigMapper::pdfToInterfaceInputFormatter).build();
    private static final AuditConfig GENERIC_CFG = new AuditConfig(AiAuditor.Feature.GENERIC);

    /**
     * Returns an {@link AuditConfig} based on the provided Copilot UUID.
     *
     * Note: update this method when adding a copilot to be used by this bridge.
     *
     * @param copilotUuid The UUID of the copilot for which to return an audit configuration.
     * @return The proper audit configuration for the given copilot UUID, null for copilots that are not audited,
     *         and the generic configuration for any unknown copilot UUID.
     */
    public AuditConfig getAuditConfig(String copilotUuid) {
        // Switching on a String throws NullPointerException when copilotUuid is null.
        switch (copilotUuid) {
            case "haikuVizBuilderCopilotUuid":
            case "visualizationBuilderCopilotUuid":
                return
                        COPILOT_FOR_REPORTS_CFG;
            case "requestMetadataCopilotUuid":
            case "requestPdfMetadataCopilotUuid":
                return PDF_TO_INTERFACE_CFG;
            case "requestSailBodyCopilotUuid":
            case "requestSailGenerationCopilotUuid":
            case "requestTitleCopilotUuid":
            case "requestPdfTitleCopilotUuid":
                return null; // No audit logging for these copilots
            // Unknown UUIDs get generic auditing rather than none, so a new copilot stays audited
            // until it is mapped here.
            default:
                return GENERIC_CFG;
        }
    }

    private static String pdfToInterfaceInputFormatter(Conversation conversation) {
        // Only the text following the PDF content start marker is logged; without the marker the whole input is logged.
        final String START_MARK = "START OF PDF CONTENT:\n";
        String input = AuditConfig.DEFAULT_INPUT_FORMATTER.apply(conversation);
        if (input != null) {
            int startIndex = input.indexOf(START_MARK);
            if (startIndex >= 0) {
                // Only the first marker counts. For example, "Summarize START OF PDF
                // CONTENT:\nabc" logs "abc".
                return input.substring(startIndex + START_MARK.length());
            }
        }
        return input;
    }
}
