/*
 * Hosts one on-screen keyboard inside an anchor ViewGroup and keeps its Keyboard, height and
 * bottom margin in step. show and hide add or remove the KeyboardView, then report to the change
 * listener and, as an offset moving between 0 and the height, to the layout listener. setHeight
 * rebuilds the Keyboard for the new height and relays the change; setOffset lifts the panel by the
 * summed slots. The parent field is the shown state: non-null only between show and hide or
 * destroy.
 */
package com.galsario.remote.keyboard.mvp.view.impl;

import android.content.Context;
import android.graphics.Point;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import keyboardview.KeyboardPanel;

/**
 * An on-screen keyboard from a keyboard XML, shown at the bottom of the anchor view. Its keys are
 * laid out for the panel's height, so key heights in the XML are fractions (%p) of it.
 */
public class KeyboardPanelView implements KeyboardPanel {
    private final Context context;
    private final int type;
    private final int xmlRes;
    private final KeyboardView keyboardView;
    /**
     * Offsets by slot, summed into the bottom margin; slot 0 is stored but never counted.
     */
    private final SparseIntArray offsets = new SparseIntArray();
    private Keyboard keyboard;
    private int height;
    private ViewGroup parent;
    private KeyboardChangeListener changeListener;
    private LayoutListener layoutListener;

    /**
     * type is 2 for the customized keyboard and 3 for the toolbar row; layoutRes is a layout whose
     * root is a KeyboardView.
     */
    public KeyboardPanelView(Context context, int type, int layoutRes, int xmlRes) {
        this.context = context;
        this.type = type;
        this.xmlRes = xmlRes;
        this.keyboardView = (KeyboardView) LayoutInflater.from(context).inflate(layoutRes, null);
        this.keyboardView.setPreviewEnabled(false);
        // Starts at a third of the screen height, e.g. 640 px on a 1920 px tall display, until
        // setHeight changes it.
        this.height = context.getResources().getDisplayMetrics().heightPixels / 3;
        this.keyboard = createKeyboard();
        this.keyboardView.setKeyboard(keyboard);
    }

    private Keyboard createKeyboard() {
        // Built with the screen width and the current height, so it must be rebuilt whenever
        // height changes.
        return new Keyboard(context, xmlRes, 0, context.getResources().getDisplayMetrics().widthPixels, height);
    }

    /** The bottom margin: every slot but 0. */
    private int bottomMargin() {
        int sum = 0;
        for (int i = 0; i < offsets.size(); i++) {
            // Example: slots 0→100, 1→48, 2→120 give a margin of 168.
            if (offsets.keyAt(i) != 0) {
                sum += offsets.valueAt(i);
            }
        }
        return sum;
    }

    private ViewGroup.LayoutParams createLayoutParams(ViewGroup anchorView) {
        // Any anchor other than a RelativeLayout gets FrameLayout params with bottom gravity.
        if (anchorView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = bottomMargin();
            return params;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM);
        params.bottomMargin = bottomMargin();
        return params;
    }

    private void updateLayout() {
        if (parent != null) {
            // Only a shown panel has params to replace; a hidden one gets fresh params on its next
            // show.
            keyboardView.setLayoutParams(createLayoutParams(parent));
        }
    }

    @Override
    public void show(ViewGroup anchorView) {
        // A second show is ignored, so listeners hear each showing once.
        if (parent != null) {
            return;
        }
        parent = anchorView;
        anchorView.addView(keyboardView, createLayoutParams(anchorView));
        if (changeListener != null) {
            changeListener.onKeyboardShown(type, keyboard);
        }
        if (layoutListener != null) {
            // Reported as the bottom space growing from 0 to the panel height.
            layoutListener.onOffsetChanged(type, 0, height);
        }
    }

    @Override
    public void hide(ViewGroup anchorView) {
        if (parent == null) {
            return;
        }
        // Removes the view from the parent recorded at show.
        parent.removeView(keyboardView);
        parent = null;
        if (changeListener != null) {
            changeListener.onKeyboardHidden(type, keyboard);
        }
        if (layoutListener != null) {
            layoutListener.onOffsetChanged(type, height, 0);
        }
    }

    @Override
    public boolean isShown() {
        return parent != null;
    }

    @Override
    public void setHeight(int height) {
        if (this.height == height) {
            return;
        }
        // The old height goes to the offset change, e.g. from 640 to 500.
        int previous = this.height;
        this.height = height;
        // The keyboard is rebuilt first so its keys fit the new height before the view is resized.
        reloadKeyboard();
        updateLayout();
        // A hidden panel only stores the height; listeners hear nothing until its next show
        // reports it.
        if (parent != null && layoutListener != null) {
            layoutListener.onSizeChanged(type, height);
            layoutListener.onOffsetChanged(type, previous, height);
        }
    }

    @Override
    public void setOffset(int slot, int value) {
        // SparseIntArray.get returns 0 for a missing slot, so setting 0 on an unset slot changes
        // nothing.
        if (offsets.get(slot) != value) {
            offsets.put(slot, value);
            updateLayout();
        }
    }

    @Override
    public Point getSize() {
        // The width is the view's laid-out width, 0 before its first layout; the height is the
        // planned one.
        return new Point(keyboardView.getWidth(), height);
    }

    @Override
    public Keyboard getKeyboard() {
        return keyboard;
    }

    @Override
    public void refreshKeys() {
        keyboardView.invalidateAllKeys();
    }

    @Override
    public void reloadKeyboard() {
        Keyboard old = keyboard;
        // Replaces the Keyboard and all its Key objects; state held on the old keys, such as
        // latched sticky keys, does not carry over.
        keyboard = createKeyboard();
        keyboardView.setKeyboard(keyboard);
        if (parent != null && changeListener != null) {
            changeListener.onKeyboardSwitched(type, old, keyboard);
        }
    }

    @Override
    public void invalidate() {
        keyboardView.invalidate();
    }

    @Override
    public void destroy() {
        // Unlike hide, destroy tells neither listener that the panel left.
        if (parent != null) {
            parent.removeView(keyboardView);
            parent = null;
        }
        keyboardView.closing();
    }

    @Override
    public void setOnKeyboardActionListener(KeyboardView.OnKeyboardActionListener listener) {
        keyboardView.setOnKeyboardActionListener(listener);
    }

    @Override
    public void setKeyboardChangeListener(KeyboardChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public void setLayoutListener(LayoutListener listener) {
        this.layoutListener = listener;
    }
}
