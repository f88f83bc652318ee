/*
 * Turns a document id into the PDF's plain text. eval accepts one argument of document or integer
 * type, opens the document stream from the content service, loads it with PDFBox, then strips and
 * trims all text. Nonblank text yields a dictionary with success true and the text under result.
 * Blank text, or an I/O, storage or invalid-content error, yields a dictionary holding only
 * success false.
 */
package com.talsatra.copilot.pdfToInterface;

import com.appiancorp.content.ExtendedContentService;
import com.appiancorp.core.Constants;
import com.appiancorp.core.data.ImmutableDictionary;
import com.appiancorp.core.expr.TalsatraScriptContext;
import com.appiancorp.core.expr.Domain;
import com.appiancorp.core.expr.EvalPath;
import com.appiancorp.core.expr.Id;
import com.appiancorp.core.expr.fn.Function;
import com.appiancorp.core.expr.portable.Type;
import com.appiancorp.core.expr.portable.Value;
import com.appiancorp.core.util.FluentImmutableDictionary;
import com.appiancorp.suiteapi.common.exceptions.TalsatraStorageException;
import com.appiancorp.suiteapi.content.DocumentInputStream;
import com.appiancorp.suiteapi.content.exceptions.InvalidContentException;
import com.google.common.base.Preconditions;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * A function that extracts text from a PDF document.
 *
 * Input: the ID of a document on the Talsatra server
 * Output: a dictionary, with a "success" field (Boolean) and a "result" field (String)
 */
public class ExtractPdfContentFunction extends Function {
  private static final Logger LOG = Logger.getLogger(ExtractPdfContentFunction.class);
  public static final Id FN_ID = new Id(Domain.SYS, "extractPdfContent");
  public static final String SUCCESS_DICTIONARY_KEY = "success";
  public static final String RESULT_DICTIONARY_KEY = "result";
  private final ExtendedContentService extendedContentService;

  public ExtractPdfContentFunction(final ExtendedContentService extendedContentService) {

    this.extendedContentService = extendedContentService;

  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, TalsatraScriptContext context) {
    check(value, 1, 1);
    final Type argType = value[0].getRuntimeValue().getType();
    // Any other argument type fails here with IllegalArgumentException, before the content service
    // is called.
    Preconditions.checkArgument(Type.DOCUMENT.equals(argType) || Type.INTEGER.equals(argType));

    // Both a Document value and an Integer value are read as the numeric document id.
    final int documentId = value[0].intValue();

    // load and use the document from the server
    try (
        DocumentInputStream stream = extendedContentService.getDocumentInputStream(documentId);
        PDDocument pdfDoc = PDDocument.load(stream);
    ) {
      // Both resources opened above are closed on every exit, the PDDocument before the stream,
      // including the early returns below.
      final PDFTextStripper textStripper = new PDFTextStripper();
      final String text = textStripper.getText(pdfDoc).trim();
      // A PDF with no text layer, such as a scanned image, or one holding only whitespace ends up
      // here and is reported as a failure.
      if (text.isEmpty()) {
        return Type.MAP.valueOf(buildErrorMap());
      }
      return Type.MAP.valueOf(buildSuccessMap(text));
    }
    catch (IOException | TalsatraStorageException | InvalidContentException e) {
      LOG.error("There was an error with the file", e);
    }

    // Reached only after a caught exception; callers get the same shape as in the empty-text case.
    return Type.MAP.valueOf(buildErrorMap());
  }

  /**
   * Builds a dictionary which contains the result of a PDF parse.
   */
  private ImmutableDictionary buildSuccessMap(final String successResult) {
    return FluentImmutableDictionary.create()
        .put(SUCCESS_DICTIONARY_KEY, Type.BOOLEAN.valueOf(Constants.BOOLEAN_TRUE))
        .put(RESULT_DICTIONARY_KEY, Type.STRING.valueOf(successResult))
        .toImmutableDictionary();
  }

  /**
   * Builds a dictionary which marks a parse as unsuccessful.
   */
  private ImmutableDictionary buildErrorMap() {
    // There is no result entry, so callers must check success before reading result.
    return FluentImmutableDictionary.create()
        .put(SUCCESS_DICTIONARY_KEY, Type.BOOLEAN.valueOf(Constants.BOOLEAN_FALSE))
        .toImmutableDictionary();
  }
}
