package com.galsario.remote.player;

import java.util.Observable;

/**
 * The part of the remote screen the player view shows: a scale (1 = the whole screen fits the
 * view, at most MAX_SCALE) and the offset of the view into the scaled picture, in view pixels,
 * kept inside the picture. Observers are told after each change.
 */
public class RemoteViewport extends Observable implements GestureListener {
    public static final float MAX_SCALE = 4f;

    private int viewWidth;
    private int viewHeight;
    private float scale = 1f;
    private float offsetX;
    private float offsetY;

    public float getScale() {
        return scale;
    }

    public int getOffsetX() {
        return (int) offsetX;
    }

    public int getOffsetY() {
        return (int) offsetY;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        update(scale, offsetX, offsetY);
    }

    @Override
    public RemoteViewport getViewport() {
        return this;
    }

    @Override
    public void scrollBy(float dx, float dy) {
        update(scale, offsetX + dx, offsetY + dy);
    }

    @Override
    public void zoomTo(float newScale, float centerX, float centerY) {
        final float s = Math.max(1f, Math.min(MAX_SCALE, newScale));
        final float ratio = s / scale;
        update(s, (centerX + offsetX) * ratio - centerX, (centerY + offsetY) * ratio - centerY);
    }

    private void update(float s, float x, float y) {
        final float maxX = Math.max(0f, viewWidth * (s - 1f));
        final float maxY = Math.max(0f, viewHeight * (s - 1f));
        x = Math.max(0f, Math.min(maxX, x));
        y = Math.max(0f, Math.min(maxY, y));
        if (s != scale || x != offsetX || y != offsetY) {
            scale = s;
            offsetX = x;
            offsetY = y;
            setChanged();
            notifyObservers();
        }
    }
}
