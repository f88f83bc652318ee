/*
 * Represents a two-part identifier of the form urn:featureId:copilotId. fromString parses it,
 * toString renders it back, and equality uses both parts.
 */
package com.talsatra.copilot.consumer.models;

import java.util.Objects;

public final class CopilotUrn { 
    private final String featureId;
    private final String copilotId;

    public CopilotUrn(final String featureId, final String copilotId) {
        this.featureId = featureId;
        this.copilotId = copilotId;
    }

    public static CopilotUrn fromString(final String urn) {
        if (!urn.startsWith("urn:")) {
            throw new IllegalArgumentException("Invalid URN format. Must start with 'urn:'");
        }
        // Drops the "urn:" prefix and splits the rest on colons. "urn:a:b" gives [a, b], while
        // "urn:a:b:c" gives three parts and is rejected. A null urn fails earlier, in startsWith,
        // with NullPointerException.
        String[] parts = urn.substring(4).split(":");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Invalid Copilot URN format. Expected format: urn:featureId:copilotId");
        }
        return new CopilotUrn(parts[0], parts[1]);
    }

    public String getFeatureId() {
        return this.featureId;
    }

    /**
     * Gives only the feature part with its prefix, for example urn:a for urn:a:b.
     */
    public String getFeatureUrn() { 
        return "urn:" + this.featureId;
    }

    public String getCopilotId() {
        return this.copilotId;
    }

    @Override
    public String toString() {
        return "urn:" + this.featureId + ":" + this.copilotId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) 
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        CopilotUrn that = (CopilotUrn) o;
        return Objects.equals(this.featureId,  that.featureId) &&
                Objects.equals(this.copilotId, that.copilotId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.featureId, this.copilotId);
    }
}
