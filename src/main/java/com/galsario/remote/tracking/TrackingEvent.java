package com.galsario.remote.tracking;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event: its name and the values set on it, in the order they were set. A null
 * value leaves the field out.
 */
public abstract class TrackingEvent {
    private final String name;
    private final Map<String, Object> values = new LinkedHashMap<>();

    protected TrackingEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getValues() {
        return Collections.unmodifiableMap(values);
    }

    protected final void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    /**
     * Throws IllegalArgumentException for an event with no value at all.
     */
    public void validate() throws IllegalArgumentException {
        if (values.isEmpty()) {
            throw new IllegalArgumentException(name + ": no value set");
        }
    }

    @Override
    public String toString() {
        return name + values;
    }
}
