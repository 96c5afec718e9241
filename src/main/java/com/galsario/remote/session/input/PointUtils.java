package com.galsario.remote.session.input;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import androidx.annotation.Nullable;

/**
 * Point mapping between a view, its window and the remote surface.
 */
public final class PointUtils {
    private PointUtils() {
    }

    /** A point of a view whose window is at windowRect, in window coordinates. */
    public static Point adjustPoint(Rect windowRect, Point point) {
        return new Point(point.x + windowRect.left, point.y + windowRect.top);
    }

    /** Moves a point of the window at from into the window at to. */
    public static PointF translate(PointF point, Rect from, Rect to) {
        return new PointF(point.x + from.left - to.left, point.y + from.top - to.top);
    }

    /** Maps a point of src linearly onto dst; null when src is empty. */
    @Nullable
    public static PointF mapRect(PointF point, Rect src, Rect dst) {
        if (src.width() <= 0 || src.height() <= 0) {
            return null;
        }
        return new PointF(dst.left + (point.x - src.left) * dst.width() / src.width(),
                dst.top + (point.y - src.top) * dst.height() / src.height());
    }

    /**
     * Undoes the zoom around the content origin (offsetLeft, offsetTop), which mapRect has already
     * moved to the surface origin; null for a null point or a zoom that is not positive.
     */
    @Nullable
    public static PointF toRemote(@Nullable PointF point, int offsetLeft, int offsetTop, float zoom) {
        if (point == null || zoom <= 0) {
            return null;
        }
        return new PointF(point.x / zoom, point.y / zoom);
    }
}
