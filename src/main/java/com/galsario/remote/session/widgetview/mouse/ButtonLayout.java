package com.galsario.remote.session.widgetview.mouse;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Where a mouse button goes in its parent when no position was saved: fills in its layout params.
 */
public interface ButtonLayout {
    void applyLayout(Context context, RelativeLayout button, RelativeLayout.LayoutParams params);
}
