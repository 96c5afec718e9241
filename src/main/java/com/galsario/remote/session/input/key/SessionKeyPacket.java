/*
 * An immutable packet whose fields are copied from its builder at build time, so later changes to
 * the builder do not affect packets already built. Fields that are never set keep Java defaults:
 * 0, false, or a null payload. toString prints every field for logging.
 */
package com.galsario.remote.session.input.key;

import androidx.annotation.NonNull;

import com.galsario.remote.session.input.InputPacketizer;

/**
 * A key packet for the remote side. action: 1 down, 2 up (plain key codes), 64 one unicode
 * character, 65 key with flags (down tells the direction), 66 characters in payload.
 */
public class SessionKeyPacket implements InputPacketizer {
    public final int action;
    public final boolean down;
    public final int keyCode;
    public final int scanCode;
    public final int unicodeChar;
    public final int flags;
    public final String payload;
    public final long eventTime;

    /**
     * Copies each builder field by value, so the packet keeps no link to the builder.
     */
    private SessionKeyPacket(SessionKeyPacketBuilder b) {
        action = b.action;
        down = b.down;
        keyCode = b.keyCode;
        scanCode = b.scanCode;
        unicodeChar = b.unicodeChar;
        flags = b.flags;
        payload = b.payload;
        eventTime = b.eventTime;
    }

    @NonNull
    @Override
    public String toString() {
        // An unset payload prints as "null".
        return "SessionKeyPacket{action=" + action + ", down=" + down + ", keyCode=" + keyCode
                + ", scanCode=" + scanCode + ", unicodeChar=" + unicodeChar + ", flags=" + flags
                + ", payload=" + payload + ", eventTime=" + eventTime + '}';
    }

    /** Each build() gives a new packet, so one builder can make a down and an up packet. */
    public static class SessionKeyPacketBuilder {
        /**
         * The action is 0 until set, which is none of the documented packet actions.
         */
        private int action;
        private boolean down;
        private int keyCode;
        private int scanCode;
        private int unicodeChar;
        private int flags;
        private String payload;
        private long eventTime;

        public SessionKeyPacketBuilder action(int action) {
            this.action = action;
            return this;
        }

        /**
         * Matters for action 65; e.g. for one key press the same builder gives down(true).build()
         * and then down(false).build().
         */
        public SessionKeyPacketBuilder down(boolean down) {
            this.down = down;
            return this;
        }

        public SessionKeyPacketBuilder keyCode(int keyCode) {
            this.keyCode = keyCode;
            return this;
        }

        public SessionKeyPacketBuilder scanCode(int scanCode) {
            this.scanCode = scanCode;
            return this;
        }

        public SessionKeyPacketBuilder unicodeChar(int unicodeChar) {
            this.unicodeChar = unicodeChar;
            return this;
        }

        public SessionKeyPacketBuilder flags(int flags) {
            this.flags = flags;
            return this;
        }

        public SessionKeyPacketBuilder payload(String payload) {
            this.payload = payload;
            return this;
        }

        public SessionKeyPacketBuilder eventTime(long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        /**
         * Each call makes a new packet from the builder's current fields.
         */
        public SessionKeyPacket build() {
            return new SessionKeyPacket(this);
        }
    }
}
