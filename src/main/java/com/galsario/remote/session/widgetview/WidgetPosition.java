/*
 * Holds a widget's type and its top and left margins in an object that cannot change once built.
 * The nested builder fixes the type up front and lets callers set only the margins they need; any
 * margin left unset stays 0.
 */
package com.galsario.remote.session.widgetview;

/**
 * Where an on-screen widget (mouse button or scrollbar) sits: its top and left margins in pixels.
 */
public class WidgetPosition {

    public enum WidgetType {
        MOUSELEFT,
        MOUSERIGHT,
        SCOLLBAR
    }

    public final WidgetType type;
    public final float top;
    public final float left;

    private WidgetPosition(WidgetType type, float top, float left) {
        this.type = type;
        this.top = top;
        this.left = left;
    }

    /**
     * Each build call returns a new WidgetPosition from the current values, so one builder can
     * produce several positions.
     */
    public static class WidgetPositionBuilder {
        private final WidgetType type;
        private float top;
        private float left;

        public WidgetPositionBuilder(WidgetType type) {
            this.type = type;
        }

        public WidgetPositionBuilder setTop(float top) {
            this.top = top;
            return this;
        }

        public WidgetPositionBuilder setLeft(float left) {
            this.left = left;
            return this;
        }

        public WidgetPosition build() {
            return new WidgetPosition(type, top, left);
        }
    }
}
