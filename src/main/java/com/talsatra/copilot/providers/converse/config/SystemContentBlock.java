package com.talsatra.copilot.providers.converse.config;

import java.util.List;
import java.util.Optional;

/**
 * A system prompt for a model.
 */
public final class SystemContentBlock {

  private final Optional<GuardrailConverseContentBlock> guardContent;
  private final Optional<String> text;

  /**
   * Either part, both or neither may be set. build() does not require a choice between
   * guardContent and text.
   */
  private SystemContentBlock(Builder builder) {
    this.guardContent = Optional.ofNullable(builder.guardContent);
    this.text = Optional.ofNullable(builder.text);

  }

  public static Builder builder() {
    return new Builder();
  }

  public Optional<GuardrailConverseContentBlock> getGuardContent() {
    return guardContent;
  }

  public Optional<String> getText() {
    return text;
  }


  public static class Builder {

    private GuardrailConverseContentBlock guardContent;
    private String text;

    /**
     * Contains a block of content that you want to assess using a guardrail.
     */
    public Builder guardContent(GuardrailConverseContentBlock guardContent) {
      this.guardContent = guardContent;
      return this;
    }

    /**
     * The text of the system prompt; must not be blank.
     */
    public Builder text(String text) {
      // Rejects null, empty and whitespace-only text at call time, so the builder never holds
      // blank text. " a " passes and is stored with its spaces.
      if (text == null || text.trim().isEmpty()) {
        throw new IllegalArgumentException("Text must have a minimum length of 1.");
      }
      this.text = text;
      return this;
    }

    /**
     * If text() was never called, text stays empty. text() itself cannot clear it, since null
     * throws.
     */
    public SystemContentBlock build() {
      return new SystemContentBlock(this);
    }
  }

  /**
   * <p>
   * A block of content for a guardrail that you can pass to the API as an input to a request.
   * </p>
   */
  public static final class GuardrailConverseContentBlock {

    private final Optional<GuardrailConverseTextBlock> text;
    private final Optional<GuardrailConverseImageBlock> image;

    /**
     * Text and image may both be present or both absent; neither is required.
     */
    private GuardrailConverseContentBlock(Builder builder) {
      this.text = Optional.ofNullable(builder.text);
      this.image = Optional.ofNullable(builder.image);
    }

    public static Builder builder() {
      return new Builder();
    }

    public Optional<GuardrailConverseTextBlock> getText() {
      return text;
    }

    public Optional<GuardrailConverseImageBlock> getImage() {
      return image;
    }

    public static class Builder {

      private GuardrailConverseTextBlock text;
      private GuardrailConverseImageBlock image;

      /**
       * <p>
       * A text block to be evaluated by the guardrail.
       * </p>
       */
      public Builder text(GuardrailConverseTextBlock text) {
        this.text = text;
        return this;
      }

      /**
       * <p>
       * An image block to be evaluated by the guardrail.
       * </p>
       */
      public Builder image(GuardrailConverseImageBlock image) {
        this.image = image;
        return this;
      }

      public GuardrailConverseContentBlock build() {
        return new GuardrailConverseContentBlock(this);
      }
    }
  }

  /**
   * <p>
   * A text block with qualifiers for guardrail evaluation.
   * </p>
   */
  public static final class GuardrailConverseTextBlock {

    private final String text;
    private final List<Qualifiers> qualifiers;

    /**
     * These fields are plain rather than Optional because build() has already rejected a blank
     * text and a null qualifiers list.
     */
    private GuardrailConverseTextBlock(Builder builder) {
      this.text = builder.text;
      this.qualifiers = builder.qualifiers;
    }

    /**
     * Returns the list passed to the builder itself. An empty list passes build().
     */
    public List<Qualifiers> getQualifiers() {
      return qualifiers;
    }

    public String getText() {
      return text;
    }


    public static class Builder {

      private String text;
      private List<Qualifiers> qualifiers;

      /**
       * <p>
       * The text content to be evaluated by the guardrail.
       * </p>
       */
      public Builder text(String text) {
        this.text = text;
        return this;
      }

      /**
       * <p>
       * The qualifiers describing the text block.
       * </p>
       */
      public Builder qualifiers(List<Qualifiers> qualifiers) {
        this.qualifiers = qualifiers;
        return this;
      }

      public GuardrailConverseTextBlock build() {
        // Unlike SystemContentBlock.Builder.text(), this blank check waits until build() and
        // throws IllegalStateException instead.
        if (this.text == null || this.text.trim().isEmpty() || this.qualifiers == null) {
          throw new IllegalStateException("Text must have a minimum length of 1 and qualifiers cannot be null.");
        }
        return new GuardrailConverseTextBlock(this);
      }
    }
  }

  /**
   * <p>
   * Qualifiers for the content of a guardrail text block.
   * </p>
   */
  public enum Qualifiers {
    /**
     * Each constant stores a lower-case string form of its name.
     */
    GROUNDING_SOURCE("grounding_source"),
    QUERY("query"),
    GUARD_CONTENT("guard_content");

    private final String qualifier;

    Qualifiers(String qualifier) {
      this.qualifier = qualifier;
    }

  }

  /**
   * <p>
   * An image block for a guardrail.
   * </p>
   */
  public static final class GuardrailConverseImageBlock {

    /**
     * The image bytes. An unset source stays null, and build() checks only format.
     */
    private final byte[] source;
    private final Format format;

    private GuardrailConverseImageBlock(Builder builder) {
      this.source = builder.source;
      this.format = builder.format;
    }

    public static Builder builder() {
      return new Builder();
    }

    public byte[] getSource() {
      return source;
    }

    public Format getFormat() {
      return format;
    }

    public static class Builder {

      private byte[] source;
      private Format format;

      /**
       * <p>
       * The image to be evaluated by the guardrail.
       * </p>
       */
      public Builder source(byte[] source) {
        this.source = source;
        return this;
      }

      /**
       * <p>
       * The format of the image.
       * </p>
       */
      public Builder format(Format format) {
        this.format = format;
        return this;
      }

      /**
       * Only format is required; source stays null when source() is never called.
       */
      public GuardrailConverseImageBlock build() {
        if (this.format == null) {
          throw new IllegalStateException("Format cannot be null");
        }
        return new GuardrailConverseImageBlock(this);
      }
    }
  }

  /**
   * <p>
   * The format of a guardrail image.
   * </p>
   */
  public enum Format {
    /**
     * Each constant stores a lower-case string form of its name.
     */
    PNG("png"),
    JPEG("jpeg");

    private final String imageFormat;

    Format(String imageFormat) {
      this.imageFormat = imageFormat;
    }
  }
}
