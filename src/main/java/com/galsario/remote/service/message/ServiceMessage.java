/*
 * Wraps one entry of a cloud message answer as an immutable value. The constructor copies id,
 * category, type and priority from the JSON entry, and MessageResult.getMessages builds one per
 * non-null entry. The read state is not taken from the JSON.
 */
package com.galsario.remote.service.message;

import com.galsario.fulong.json.FulongMessagesJson;

/**
 * One service message from the cloud, with whether the user has read it.
 */
public class ServiceMessage {

    public enum State {
        UNREAD(0),
        READ(1);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final int id;
    private final int category;
    private final int type;
    private final boolean priority;
    /**
     * Final and set here, so every instance reports UNREAD, whose getValue is 0.
     */
    private final State state = State.UNREAD;

    /**
     * Package-private, so instances are built inside this package, as MessageResult.getMessages
     * does. json must be non-null because its getters are called directly.
     */
    ServiceMessage(FulongMessagesJson.Message json) {
        id = json.getId();
        category = json.getCategory();
        type = json.getType();
        priority = json.isPriority();
    }

    public int getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public int getType() {
        return type;
    }

    /**
     * Priority messages are shown at once (NotificationCallback.onUrgentNotifications).
     */
    public boolean isPriority() {
        return priority;
    }

    public State getState() {
        return state;
    }

    @Override
    public String toString() {
        return "ServiceMessage{id=" + id + ", category=" + category + ", type=" + type + ", priority=" + priority
                + ", state=" + state + '}';
    }
}
