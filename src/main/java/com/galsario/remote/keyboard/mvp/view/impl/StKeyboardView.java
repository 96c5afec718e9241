package com.galsario.remote.keyboard.mvp.view.impl;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * Keyboard view that is the root of the st_keyboard_panel and st_keyboard_view layouts
 * (KeyboardPanelBinding, KeyboardViewBinding).
 */
public class StKeyboardView extends KeyboardView {
    public StKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
