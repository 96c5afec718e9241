package com.galsario.remote.player;

import android.graphics.RectF;

import java.util.Observable;

import viewport.ScreenPolicy;

/**
 * The part of the remote screen the player view shows: a scale (1 = the whole screen fits the
 * view, at most the policy's maximum) and the offset of the view into the scaled picture, in view
 * pixels, kept inside the picture. The remote screen is fitted into the view with its aspect kept.
 * Observers are told after each change.
 */
public class RemoteViewport extends Observable implements GestureListener {
    private final ScreenPolicy policy;
    private int viewWidth;
    private int viewHeight;
    private int remoteWidth;
    private int remoteHeight;
    private float scale = 1f;
    private float offsetX;
    private float offsetY;

    public RemoteViewport(ScreenPolicy policy) {
        this.policy = policy;
    }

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
        // The frame's place changes with the view's size even where pan and zoom stay.
        setChanged();
        notifyObservers();
    }

    /** The remote screen's size, in its pixels. */
    public void setRemoteSize(int width, int height) {
        if (width != remoteWidth || height != remoteHeight) {
            remoteWidth = width;
            remoteHeight = height;
            setChanged();
            notifyObservers();
        }
    }

    /** View pixels per remote pixel at scale 1. */
    private float fit() {
        return remoteWidth <= 0 || remoteHeight <= 0 ? 0f
                : Math.min((float) viewWidth / remoteWidth, (float) viewHeight / remoteHeight);
    }

    /** The left edge of the drawn frame in the view, zoomed and panned. */
    private float frameLeft() {
        return (viewWidth - remoteWidth * fit()) / 2f * scale - offsetX;
    }

    private float frameTop() {
        return (viewHeight - remoteHeight * fit()) / 2f * scale - offsetY;
    }

    /*
     * The view geometry the input handler maps touches with (ViewInfo): the surface is the remote
     * screen; the rect (left, top, surface width - right, surface height - bottom) is the drawn
     * frame's corner with the frame's unzoomed size in view pixels, so mapping it onto the surface
     * and dividing by the zoom ratio gives the remote pixel under a view point.
     */
    public int getOffsetLeft() {
        return (int) Math.floor(frameLeft());
    }

    public int getOffsetTop() {
        return (int) Math.floor(frameTop());
    }

    public int getOffsetRight() {
        return remoteWidth - (int) Math.ceil(frameLeft() + remoteWidth * fit());
    }

    public int getOffsetBottom() {
        return remoteHeight - (int) Math.ceil(frameTop() + remoteHeight * fit());
    }

    public int getSurfaceWidth() {
        return remoteWidth;
    }

    public int getSurfaceHeight() {
        return remoteHeight;
    }

    /** Sets out to the drawn frame in the view, zoomed and panned, with the edges the getters above round to. */
    public RectF getFrame(RectF out) {
        final int left = getOffsetLeft();
        final int top = getOffsetTop();
        out.set(left, top, left + scale * (remoteWidth - left - getOffsetRight()),
                top + scale * (remoteHeight - top - getOffsetBottom()));
        return out;
    }

    public float getZoomRatio() {
        return scale;
    }

    /** The largest the frame is drawn at scale 1: the view. */
    public int getMaxWidth() {
        return viewWidth;
    }

    public int getMaxHeight() {
        return viewHeight;
    }

    @Override
    public RemoteViewport getViewport() {
        return this;
    }

    /** Pans by the finger's step: the picture moves with it. */
    @Override
    public void scrollBy(float dx, float dy) {
        update(scale, offsetX - dx, offsetY - dy);
    }

    @Override
    public void zoomTo(float newScale, float centerX, float centerY) {
        final float s = Math.max(1f, Math.min(policy.getMaxScale(), newScale));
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
