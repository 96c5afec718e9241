/*
 * A LinearLayout that forwards each size change to its one listener, after the layout's own
 * handling of it.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports its size changes to a listener (the session toolbar's root).
 */
public class SizeObserverableLinearLayout extends LinearLayout {
    /**
     * Only one listener is kept; setting another replaces it, and null stops the reports.
     */
    private SizeChangeListener listener;

    public SizeObserverableLinearLayout(Context context) {
        super(context);
    }

    public SizeObserverableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangeListener(SizeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // super runs first, so the view's own size handling is done before the listener hears of
        // it.
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeChange(w, h, oldw, oldh);
        }
    }

    public interface SizeChangeListener {
        void onSizeChange(int newCX, int newCY, int oldCX, int oldCY);
    }
}
