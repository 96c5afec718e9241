package com.galsario.remote.service;

/**
 * One chat text of a session, numbered in the order it passed the dispatcher; time is
 * SystemClock.elapsedRealtime().
 */
public class ChatMessage {
    public final long sessionId;
    public final int seq;
    public final String content;
    public final long time;
    /** True for text the session sent, false for text sent to it. */
    public final boolean isSessionMessage;

    private ChatMessage(Builder builder) {
        sessionId = builder.sessionId;
        seq = builder.seq;
        content = builder.content;
        time = builder.time;
        isSessionMessage = builder.isSessionMessage;
    }

    public static class Builder {
        private long sessionId;
        private int seq;
        private String content;
        private long time;
        private boolean isSessionMessage;

        public Builder setSessionId(long sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setSeq(int seq) {
            this.seq = seq;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setTime(long time) {
            this.time = time;
            return this;
        }

        public Builder setSessionMessage(boolean isSessionMessage) {
            this.isSessionMessage = isSessionMessage;
            return this;
        }

        public ChatMessage build() {
            return new ChatMessage(this);
        }
    }
}
