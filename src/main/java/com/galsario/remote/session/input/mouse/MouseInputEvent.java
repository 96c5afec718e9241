package com.galsario.remote.session.input.mouse;

import com.galsario.remote.session.input.InputPacketizer;

/**
 * A mouse event for MouseEventMapper. type: 1/2 left press/release, 6/7 long-press button
 * press/release, 9 scroll (x, y are the amounts), 10 move. Absolute events carry a view position,
 * which the input handler maps to remote coordinates; scroll events are sent as not absolute.
 */
public class MouseInputEvent implements InputPacketizer.InputEvent {
    public int type;
    public int data;
    public float x;
    public float y;
    public boolean absolute;

    public static class MouseEventBuilder {
        private int type;
        private int data;
        private float x;
        private float y;
        private boolean absolute = true;

        public MouseEventBuilder setAction(int type) {
            this.type = type;
            return this;
        }

        public MouseEventBuilder setX(float x) {
            this.x = x;
            return this;
        }

        public MouseEventBuilder setY(float y) {
            this.y = y;
            return this;
        }

        public MouseEventBuilder setModifiers(int modifiers) {
            this.data = modifiers;
            return this;
        }

        /** Same value as setModifiers. */
        public MouseEventBuilder setFlags(int flags) {
            return setModifiers(flags);
        }

        /** True (the default) for a view position, false for amounts such as a scroll. */
        public MouseEventBuilder setPrecise(boolean absolute) {
            this.absolute = absolute;
            return this;
        }

        public MouseInputEvent build() {
            MouseInputEvent event = new MouseInputEvent();
            event.type = type;
            event.data = data;
            event.x = x;
            event.y = y;
            event.absolute = absolute;
            return event;
        }
    }
}
