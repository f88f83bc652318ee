package com.talsatra.copilot.providers.gpt;

/**
 * This class is a very simple model enum for gpt models. This will enable us to validate copilots are only using
 * supported models, and it holds the maximum possible tokens for each model.
 */
public enum GptModels {
    GPT4("gpt-4", 8192),
    GPT4_32K("gpt-4-32k", 32768);

    private final String modelName;
    private final int maxTokenCount;

    GptModels(String modelName, int maxTokenCount) {
        this.modelName = modelName;
        this.maxTokenCount = maxTokenCount;
    }

    public int getMaxTokenCount() {
        return maxTokenCount;
    }

    /**
     * Matches ignore case, so "GPT-4" resolves to GPT4. Returns null when no model matches.
     */
    public static GptModels fromString(String modelName) {
        for (GptModels model : GptModels.values()) {
            if (model.modelName.equalsIgnoreCase(modelName)) {
                return model;
            }
        }

        return null;
    }

    /**
     * Uses the same case-insensitive match as fromString, so this is true exactly when fromString
     * is non-null.
     */
    public static boolean isValidModel(String modelName) {
        for (GptModels model : GptModels.values()) {
            if (model.modelName.equalsIgnoreCase(modelName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the model name, such as "gpt-4", not the constant name.
     */
    @Override
    public String toString() {
        return modelName;
    }
}
