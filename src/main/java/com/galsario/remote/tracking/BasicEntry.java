/*
 * Builds a "basic" tracking event through chained setters; each one stores one named field and
 * returns the same entry. Each item becomes its own field, named "item_" followed by its numeric
 * key, holding either the item's value or its count.
 */
package com.galsario.remote.tracking;

/**
 * The basic usage of a session (which keys and modes were used, counted per item key).
 */
public class BasicEntry extends TrackingEvent {
    public BasicEntry() {
        super("basic");
    }

    public BasicEntry setNetwork(Integer network) {
        put("network", network);
        return this;
    }

    public BasicEntry setSessionName(String sessionName) {
        put("session_name", sessionName);
        return this;
    }

    public BasicEntry setRemoteAddr(String remoteAddr) {
        put("remote_addr", remoteAddr);
        return this;
    }

    public BasicEntry setAppVersion(String appVersion) {
        put("app_version", appVersion);
        return this;
    }

    public BasicEntry setDeviceModel(String deviceModel) {
        put("device_model", deviceModel);
        return this;
    }

    public BasicEntry addItem(Item item) {
        // A set value takes precedence over the count. For example, key 7 with count 3 and no
        // value stores item_7 = 3, while value 0 stores item_7 = 0. The null check comes first
        // because the mixed Integer/int conditional unboxes the value.
        put("item_" + item.getKey(), item.getValue() != null ? item.getValue() : item.getCount());
        return this;
    }

    /**
     * One counted item: its key, how often it happened, or a value.
     */
    public static class Item {
        /**
         * Only the number goes into the field name, so callers must keep keys distinct within one
         * entry.
         */
        private int key;
        private int count;
        /**
         * Null means "not set", which makes addItem fall back to count; count itself defaults to
         * 0.
         */
        private Integer value;

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public Integer getValue() {
            return value;
        }

        public void setValue(Integer value) {
            this.value = value;
        }
    }
}
