/*
 * Describes one view's geometry: zoom ratio, four offsets, surface size, window rect and display
 * id, each with a chainable setter. ActivitySizeManager matches points against windowRect and logs
 * these objects through toString. equals is not overridden, so instances compare by identity.
 */
package com.galsario.remote;

import android.graphics.Rect;

import androidx.annotation.NonNull;

public class ViewInfo {

    /**
     * Defaults to 1, while the other numeric fields default to 0.
     */
    private float zoomRatio = 1;
    private int offsetLeft;
    private int offsetTop;
    private int offsetRight;
    private int offsetBottom;
    private int surfaceWidth;
    private int surfaceHeight;
    @NonNull
    private final Rect windowRect = new Rect();
    /**
     * 0 until setDisplayId is called.
     */
    private int displayId;

    public int getDisplayId() {
        return displayId;
    }

    public int getOffsetBottom() {
        return offsetBottom;
    }

    public int getOffsetLeft() {
        return offsetLeft;
    }

    public int getOffsetRight() {
        return offsetRight;
    }

    public int getOffsetTop() {
        return offsetTop;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    @NonNull
    public Rect getWindowRect() {
        return windowRect;
    }

    public float getZoomRatio() {
        return zoomRatio;
    }

    public ViewInfo setDisplayId(int displayId) {
        this.displayId = displayId;
        return this;
    }

    public ViewInfo setOffsetBottom(int offsetBottom) {
        this.offsetBottom = offsetBottom;
        return this;
    }

    public ViewInfo setOffsetLeft(int offsetLeft) {
        this.offsetLeft = offsetLeft;
        return this;
    }

    public ViewInfo setOffsetRight(int offsetRight) {
        this.offsetRight = offsetRight;
        return this;
    }

    public ViewInfo setOffsetTop(int offsetTop) {
        this.offsetTop = offsetTop;
        return this;
    }

    public ViewInfo setSurfaceHeight(int surfaceHeight) {
        this.surfaceHeight = surfaceHeight;
        return this;
    }

    public ViewInfo setSurfaceWidth(int surfaceWidth) {
        this.surfaceWidth = surfaceWidth;
        return this;
    }

    /**
     * Copies the four edges into the owned rect instead of keeping the argument, so the caller can
     * reuse its Rect. A null argument leaves the previous rect unchanged.
     */
    public ViewInfo setWindowRect(Rect windowRect) {
        if (windowRect != null) {
            this.windowRect.top = windowRect.top;
            this.windowRect.bottom = windowRect.bottom;
            this.windowRect.left = windowRect.left;
            this.windowRect.right = windowRect.right;
        }
        return this;
    }

    public ViewInfo setZoomRatio(float zoomRatio) {
        this.zoomRatio = zoomRatio;
        return this;
    }

    @Override
    public String toString() {
        // Lists every field, used by ActivitySizeManager's add and remove log lines.
        return "ViewInfo{" +
                "zoomRatio=" + zoomRatio +
                ", offsetLeft=" + offsetLeft +
                ", offsetTop=" + offsetTop +
                ", offsetRight=" + offsetRight +
                ", offsetBottom=" + offsetBottom +
                ", surfaceWidth=" + surfaceWidth +
                ", surfaceHeight=" + surfaceHeight +
                ", windowRect=" + windowRect +
                ", displayId=" + displayId +
                '}';
    }
}
