/*
 * Builds the "message" tracking event by chaining setters, each writing one key into the ordered
 * values TrackingEvent keeps. Every numeric setter takes a primitive int, so those keys can never
 * be cleared once set; only setAccountId(null) removes its key.
 */
package com.galsario.remote.tracking;

/**
 * What became of a cloud notification (id, category, type, state) and when.
 */
public class MessageEntry extends TrackingEvent {
    /**
     * The name passed up is what getName returns and what toString prints before the values, e.g.
     * message{id=7, state=2}.
     */
    public MessageEntry() {
        super("message");
    }

    public MessageEntry setId(int id) {
        put("id", id);
        return this;
    }

    public MessageEntry setCategory(int category) {
        put("category", category);
        return this;
    }

    public MessageEntry setType(int type) {
        put("type", type);
        return this;
    }

    public MessageEntry setState(int state) {
        put("state", state);
        return this;
    }

    public MessageEntry setTimestamp(int timestamp) {
        put("timestamp", timestamp);
        return this;
    }

    public MessageEntry setAccountId(String accountId) {
        put("account_id", accountId);
        return this;
    }
}
