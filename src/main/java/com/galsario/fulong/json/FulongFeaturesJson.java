/*
 * Holds the features answer as Gson reads it, with no conversion: flags stay the string as sent,
 * and limits is a name-to-number map.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The features answer: named features, a hex bit set of supported features and numeric limits.
 */
public class FulongFeaturesJson {
    @SerializedName("features")
    private List<FeatureJson> features;

    /**
     * Kept as text, so callers must parse the hex themselves; null when absent.
     */
    @SerializedName("flags")
    private String flags;

    @SerializedName("limits")
    private Map<String, Integer> limits;

    public List<FeatureJson> getFeatures() {
        return features;
    }

    public String getFlags() {
        return flags;
    }

    public Map<String, Integer> getLimits() {
        return limits;
    }

    public static class FeatureJson {
        @SerializedName("key")
        private String key;

        /**
         * False when the key is missing; the optional value is a string and may be null.
         */
        @SerializedName("enabled")
        private boolean enabled;

        @SerializedName("value")
        private String value;

        public String getKey() {
            return key;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getValue() {
            return value;
        }
    }
}
