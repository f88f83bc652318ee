/*
 * Records one PDF-to-interface use with the AI auditor from three arguments: the PDF content, its
 * title and the generated interface. The result is null in every case. When any argument is null
 * nothing is audited, and any Throwable from building or sending the audit is logged and
 * swallowed, so the calling expression keeps evaluating.
 */
package com.talsatra.copilot.pdfToInterface;

import com.talsatra.aiservices.audit.AiAuditor;
import com.appiancorp.core.expr.TalsatraScriptContext;
import com.appiancorp.core.expr.Domain;
import com.appiancorp.core.expr.EvalPath;
import com.appiancorp.core.expr.Id;
import com.appiancorp.core.expr.exceptions.ScriptException;
import com.appiancorp.core.expr.fn.Function;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;

import org.apache.log4j.Logger;

public class AuditPdfToInterfaceUsageFunction extends Function {

  private static final long serialVersionUID = 1L;
  private static final Logger LOG = Logger.getLogger(AuditPdfToInterfaceUsageFunction.class);

  private final transient AiAuditor aiAuditor;

  public static final Id FN_ID = new Id(Domain.SYS, "auditPdfToInterfaceUsage");

  public AuditPdfToInterfaceUsageFunction(AiAuditor aiAuditor) {
    this.aiAuditor = aiAuditor;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, TalsatraScriptContext context) throws ScriptException {

    check(value, 3, 3);

    try {
      if (value[0].isNull() || value[1].isNull() || value[2].isNull()) {
        return Type.NULL.nullValue();
      }

      String pdfContent = value[0].toString();
      String pdfTitle = value[1].toString();
      String pdfGeneratedUi = value[2].toString();

      // The PDF content is the audited input and the title and UI are joined into one output
      // string; title "Form" and ui "x" give "[title:[Form], ui:[x]]". The second argument is
      // passed as null.
      aiAuditor.auditExecution(
          AiAuditor.Feature.PDF_TO_INTERFACE,
          null,
          pdfContent,
          String.format("[title:[%s], ui:[%s]]", pdfTitle, pdfGeneratedUi)
      );
    } catch (Throwable t) {
      LOG.error("Error invoking AuditPdfToInterfaceUsageFunction", t);
    }

    return Type.NULL.nullValue();
  }
}
