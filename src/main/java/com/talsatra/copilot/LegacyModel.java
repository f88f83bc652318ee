package com.talsatra.copilot;

/**
 * Legacy models for which the System Message has to be passed explicitly for the prompt to work.
 * {@link #isLegacy(String)} returns true only for the models listed here.
 */
public enum LegacyModel {

    GPT4("gpt-4", 8192),
    GPT4_32K("gpt-4-32k", 32768);

    private final String modelName;
    private final int maxTokenCount;

    LegacyModel(String modelName, int maxTokenCount) {
        this.modelName = modelName;
        this.maxTokenCount = maxTokenCount;
    }

    public int getMaxTokenCount() {
        return maxTokenCount;
    }

    /**
     * Matches ignoring case, so "GPT-4" resolves to GPT4. Unknown or null names return null rather
     * than throwing.
     */
    public static LegacyModel fromString(String modelName) {
        for (LegacyModel model : LegacyModel.values()) {
            if (model.modelName.equalsIgnoreCase(modelName)) {
                return model;
            }
        }
        return null;
    }

    //Return true only when current model is one of models where prompts are passed explicitly
    public static boolean isLegacy(String modelName) {
        // A null name never matches, so it returns false.
        for (LegacyModel model : LegacyModel.values()) {
            if (model.modelName.equalsIgnoreCase(modelName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Returns the raw model name, so the value round-trips through fromString and isLegacy.
        return modelName;
    }
}
