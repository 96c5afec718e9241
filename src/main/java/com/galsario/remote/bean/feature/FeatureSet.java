package com.galsario.remote.bean.feature;

import com.galsario.fulong.Capability;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The features the cloud grants this account: named features, supported-feature bits and numeric
 * limits.
 */
public class FeatureSet {
    private final Map<String, Feature> features = new LinkedHashMap<>();
    private Capability flags = new Capability();
    private Map<String, Integer> limits = Collections.emptyMap();

    public synchronized void clear() {
        features.clear();
        flags = new Capability();
        limits = Collections.emptyMap();
    }

    public synchronized List<Feature> getFeatures() {
        return new ArrayList<>(features.values());
    }

    public synchronized void put(String key, Feature feature) {
        features.put(key, feature);
    }

    public synchronized void putAll(List<Feature> list) {
        for (Feature feature : list) {
            features.put(feature.getKey(), feature);
        }
    }

    public synchronized void setFlags(Capability flags) {
        this.flags = flags;
    }

    public synchronized void setLimits(Map<String, Integer> limits) {
        this.limits = limits;
    }

    /**
     * The numeric limit of that name (e.g. "fps"), or null when the cloud set none.
     */
    public synchronized Integer getLimit(String name) {
        return limits.get(name);
    }

    /**
     * Whether the account's team of that kind (e.g. "rmm_team") is among its enabled features.
     */
    public synchronized boolean hasTeam(String team) {
        final Feature feature = features.get(team);
        return feature != null && feature.isEnabled();
    }

    /**
     * Whether the product (e.g. "anywhere_access") is among the account's enabled features.
     */
    public synchronized boolean hasProduct(String product) {
        final Feature feature = features.get(product);
        return feature != null && feature.isEnabled();
    }

    /**
     * Whether supported-feature bit n is set.
     */
    public synchronized boolean isSupported(int bit) {
        return flags.isSupported(bit);
    }

    /**
     * Whether the account's "joystick" feature (game-controller input) is enabled.
     */
    public synchronized boolean isJoystickEnabled() {
        final Feature feature = features.get("joystick");
        return feature != null && feature.isEnabled();
    }
}
