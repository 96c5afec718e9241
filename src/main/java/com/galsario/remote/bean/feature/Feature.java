package com.galsario.remote.bean.feature;

/**
 * One named feature of the account: whether it is on, and its value when it has one.
 */
public class Feature {
    private final String key;
    private final boolean enabled;
    private final String value;

    public Feature(String key, boolean enabled, String value) {
        this.key = key;
        this.enabled = enabled;
        this.value = value;
    }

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
