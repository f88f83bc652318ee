/*
 * Holds one chat message, its sender, recipient and text, typed by participant kind. It is built
 * either directly or through the nested builder, whose build copies the builder's current values
 * into final fields.
 */
package com.talsatra.copilot.providers.models;

/*
 * Chat message between two participants of a configurable participant type.
 */
public class BaseChatMessage<T extends IChatParticipant> {
    private final T from;
    private final T to;
    private final String text;

    public BaseChatMessage(T from, T to, String text) {
        this.from = from;
        this.to = to;
        this.text = text;
    }

    /**
     * Copies the builder's fields as they are when this runs. Nothing is checked, so any field
     * that was never set stays null.
     */
    public BaseChatMessage(Builder<T> builder) {
        this.from = builder.from;
        this.to = builder.to;
        this.text = builder.text;
    }

    public T getFrom() {
        return from;
    }

    public T getTo() {
        return to;
    }

    public String getText() {
        return text;
    }

    /**
     * The builder's fields are public and can be set without the chaining methods.
     */
    public static class Builder<T extends IChatParticipant> {
        public T from;
        public T to;
        public String text;

        public Builder<T> from(T from) {
            this.from = from;
            return this;
        }

        public Builder<T> to(T to) {
            this.to = to;
            return this;
        }

        public Builder<T> text(String text) {
            this.text = text;
            return this;
        }

        public BaseChatMessage<T> build() {
            return new BaseChatMessage<T>(this);
        }
    }
}
