package com.galsario.remote.xpad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container that is the root of the rotation_seek_bar layout and holds its seek bar
 * (RotationSeekBarBinding).
 */
public class RotationView extends FrameLayout {
    public RotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
