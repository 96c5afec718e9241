/*
 * Holds one eagerly created TrackingManager and its Config; getInstance always returns that same
 * instance.
 */
package com.galsario.remote.tracking;

/**
 * Whether analytics events are reported at all.
 */
public class TrackingManager {
    private static final TrackingManager INSTANCE = new TrackingManager();

    private final Config config = new Config();

    private TrackingManager() {
    }

    public static TrackingManager getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        /**
         * Returns true on every call; Config keeps no state, so nothing can switch it off.
         */
        public boolean isEnabled() {
            return true;
        }
    }
}
