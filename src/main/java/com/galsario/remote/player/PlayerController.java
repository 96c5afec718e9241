/*
 * Contract for a view component that places itself in a container, accepts pan and zoom values,
 * and reports its size and offset to a ResizeListener.
 */
package com.galsario.remote.player;

import android.view.ViewGroup;

public interface PlayerController {

    public interface ResizeListener {
        void onSizeChanged(int w, int h);

        void onOffsetChanged(int left, int right);
    }

    void setListener(ResizeListener listener);

    void attachTo(ViewGroup container);

    void setPanAndZoom(float x, float y, float zoom);

    void addView(ViewGroup container, ViewGroup.LayoutParams layoutParam);

    boolean isScaled();

    boolean isLocked();
}
