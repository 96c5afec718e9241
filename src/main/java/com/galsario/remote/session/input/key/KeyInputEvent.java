package com.galsario.remote.session.input.key;

import com.galsario.remote.session.input.InputPacketizer;

/**
 * A key or text event for the key encoders (KeyPacketHandler). action: -1 down and up, 0 down,
 * 1 up, 2 characters in payload, 3 one typed character in unicodeChar.
 */
public class KeyInputEvent implements InputPacketizer.InputEvent {
    public int action;
    public int keyCode;
    public int scanCode;
    public long eventTime;
    public int unicodeChar;
    public String payload;
    public boolean altPressed;
    public boolean numLockOn;
    /** KeyPacketHandler.MODIFIER_* bits. */
    public int modifiers;

    public static class Builder {
        private int action;
        private int unicodeChar;

        public Builder setType(int action) {
            this.action = action;
            return this;
        }

        /** The character of a text event (type 3); each call replaces the previous one. */
        public Builder appendKeyCode(int codePoint) {
            this.unicodeChar = codePoint;
            return this;
        }

        public Builder appendKeyCode(char c) {
            return appendKeyCode((int) c);
        }

        public KeyInputEvent build() {
            KeyInputEvent event = new KeyInputEvent();
            event.action = action;
            event.unicodeChar = unicodeChar;
            return event;
        }
    }
}
