/*
 * Turns the cloud's features answer into the three parts a FeatureSet holds: a list of named
 * features, a Capability built from the flags value, and a map of numeric limits. Each method
 * reads one part of the same answer and none of them changes it.
 */
package com.galsario.remote.feature;

import com.galsario.fulong.Capability;
import com.galsario.fulong.json.FulongFeaturesJson;
import com.galsario.remote.bean.feature.Feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads the features answer into the app's feature types.
 */
final class FeatureJsonParser {
    private FeatureJsonParser() {
    }

    static List<Feature> parseFeatures(FulongFeaturesJson json) {
        List<Feature> features = new ArrayList<>();
        if (json.getFeatures() != null) {
            for (FulongFeaturesJson.FeatureJson feature : json.getFeatures()) {
                // Entries that are null or have no key are dropped, because FeatureSet files each
                // feature under its key.
                if (feature != null && feature.getKey() != null) {
                    features.add(new Feature(feature.getKey(), feature.isEnabled(), feature.getValue()));
                }
            }
        }
        return features;
    }

    static Capability parseFlags(FulongFeaturesJson json) {
        Capability flags = new Capability();
        // The answer's flags value is handed to the Capability unchanged.
        flags.setVersion(json.getFlags());
        return flags;
    }

    static Map<String, Integer> parseLimits(FulongFeaturesJson json) {
        // A missing limits map becomes an empty one, so FeatureSet.getLimit answers null for every
        // name.
        return json.getLimits() != null ? json.getLimits() : Collections.emptyMap();
    }
}
