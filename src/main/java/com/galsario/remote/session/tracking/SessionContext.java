/*
 * Holds one session's settings: id, start time, permission token and pool target id are fixed at
 * construction, while priority, retry count, retry flag, enabled and state can change through
 * chained setters. Instances are made only through Builder, and toBuilder copies every field back
 * into a new builder, so variants can be derived without altering the original.
 */
package com.galsario.remote.session.tracking;

import java.io.Serializable;

public class SessionContext implements Serializable {
    public final long sessionId;
    public final long startTime;
    public final String permissionToken;
    public final String connPoolTargetId;

    private int priority;
    private int retryCount;
    private int retryFlag;
    private boolean enabled;
    private int state;

    /**
     * Private, so Builder.build is the only way to create an instance.
     */
    private SessionContext(Builder builder) {
        startTime = builder.startTime;
        permissionToken = builder.permissionToken;
        connPoolTargetId = builder.connPoolTargetId;
        retryCount = builder.retryCount;
        retryFlag = builder.retryFlag;
        enabled = builder.enabled;
        sessionId = builder.sessionId;
        priority = builder.priority;
        state = builder.state;
    }

    /**
     * Returns a fresh builder loaded with all nine fields; editing it does not affect this
     * instance.
     */
    public Builder toBuilder() {
        return new Builder()
                .setStartTime(this.startTime)
                .setPermissionToken(this.permissionToken)
                .setConnPoolTargetId(this.connPoolTargetId)
                .setRetryCount(this.retryCount)
                .setRetryFlag(this.retryFlag)
                .setSessionId(this.sessionId)
                .setPriority(this.priority)
                .setState(this.state)
                .setEnabled(this.enabled);
    }

    public int getPriority() {
        return priority;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Returns the same retry flag that setRetryFlag writes.
     */
    public int getStartRetryFlag() {
        return retryFlag;
    }

    public int getState() {
        return state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Any non-zero state counts, negative values included.
     */
    public boolean hasState() {
        return state != 0;
    }

    /**
     * These setters change this instance in place and return it for chaining, whereas the builder
     * produces a new object.
     */
    public SessionContext setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public SessionContext setEnabled(boolean enabled) {
        this.enabled=enabled;
        return this;
    }

    public SessionContext setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public SessionContext setRetryFlag(int retryFlag) {
        this.retryFlag = retryFlag;
        return this;
    }

    public SessionContext setState(int state) {
        this.state = state;
        return this;
    }

    @Override
    public String toString() {
        // Leaves out priority, enabled and state.
        return "SessionContext{" +
                "id=" + sessionId +
                ", startTime=" + startTime +
                ", permissionToken='" + permissionToken + '\'' +
                ", connPoolTargetId='" + connPoolTargetId + '\'' +
                ", retryCount=" + retryCount +
                ", retryFlag=" + retryFlag +
                '}';
    }

    /**
     * Fields that are never set stay at zero, false or null in the built context.
     */
    public static class Builder {
        private long sessionId;
        private long startTime;
        private String permissionToken;
        private String connPoolTargetId;
        private int retryCount;
        private int retryFlag;
        private int priority;
        private int state;
        private boolean enabled;

        public Builder setSessionId(long sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setPermissionToken(String permissionToken) {
            this.permissionToken = permissionToken;
            return this;
        }

        public Builder setConnPoolTargetId(String connPoolTargetId) {
            this.connPoolTargetId = connPoolTargetId;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setRetryFlag(int retryFlag) {
            this.retryFlag = retryFlag;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setState(int state) {
            this.state = state;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Can be called more than once; each call gives a separate instance built from the
         * builder's current values.
         */
        public SessionContext build() {
            return new SessionContext(this);
        }
    }
}
