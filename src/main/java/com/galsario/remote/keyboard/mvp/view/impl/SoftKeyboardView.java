/*
 * Drives the system input method for the session screen and turns what it reports into remote
 * input. show and hide ask InputMethodManager to open or close it on the anchor, and the height
 * listener later sets the real height and shown state. createInputConnection gives the focused
 * view an InputConnection whose commits, deletions and key events reach an InputEventHandler as
 * text or as press/release KeyInputEvents. The toolbar keys from bindToolbarKeys are shared
 * objects: typeText reads their latched state and turns it off.
 */
package com.galsario.remote.keyboard.mvp.view.impl;

import android.content.Context;
import android.graphics.Point;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.galsario.remote.session.input.InputEventHandler;
import com.galsario.remote.session.input.key.KeyInputEvent;

import java.util.ArrayList;
import java.util.List;

import keyboard.SoftKeyboardHandler;
import keyboardpresenter.KeyboardSettings;
import keyboardpresenter.KeyboardViewCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The system keyboard of the session screen. What it types goes to the remote side: text as text,
 * or as key presses while a toolbar modifier (Ctrl, Alt, ...) is latched.
 */
public class SoftKeyboardView implements SoftKeyboardHandler {
    private final Logger logger = LoggerFactory.getLogger("ST-Keyboard");
    private final InputEventHandler inputEventHandler;
    /**
     * The toolbar's Key objects themselves, so their on flag is the toolbar's latch state.
     */
    private final List<Keyboard.Key> toolbarKeys = new ArrayList<>();
    private KeyboardViewCallback toolbarCallback;
    private InputMethodManager inputMethodManager;
    private boolean shown;
    private int width;
    private int height;

    /**
     * A height of 0 means the input method closed; this overrides the flag that show and hide set.
     */
    private final HeightListener heightListener = (previous, height) -> {
        this.height = height;
        this.shown = height > 0;
    };

    public SoftKeyboardView(InputEventHandler inputEventHandler) {
        this.inputEventHandler = inputEventHandler;
    }

    @Override
    public void init(Context context, int serverType, KeyboardSettings settings) {
        // Until init runs, show and hide only change the flag.
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        width = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void show(ViewGroup anchorView) {
        // The anchor must be focusable and focused for showSoftInput to act on it.
        anchorView.setFocusable(true);
        anchorView.setFocusableInTouchMode(true);
        anchorView.requestFocus();
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(anchorView, InputMethodManager.SHOW_IMPLICIT);
        }
        shown = true;
    }

    @Override
    public void hide(ViewGroup anchorView) {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);
        }
        shown = false;
    }

    @Override
    public void release(Context context) {
        // The Key objects keep their on flags; only the references are dropped.
        toolbarKeys.clear();
        toolbarCallback = null;
        shown = false;
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public Point getSize() {
        // The height stays 0 until the height listener first reports.
        return new Point(width, height);
    }

    @Override
    public void bindToolbarKeys(List<Keyboard.Key> keys, KeyboardViewCallback callback) {
        // Replaces any earlier binding, so only the last toolbar's keys are read.
        toolbarKeys.clear();
        toolbarKeys.addAll(keys);
        toolbarCallback = callback;
    }

    @Override
    public HeightListener getHeightListener() {
        return heightListener;
    }

    @Override
    public InputConnection createInputConnection(View view, EditorInfo editorInfo, InputEventHandler inputHandler) {
        // The handler passed here wins; the constructor's handler is the fallback when it is null.
        final InputEventHandler input = inputHandler != null ? inputHandler : inputEventHandler;
        editorInfo.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        // No extract UI and no fullscreen, so the input method does not cover the screen in
        // landscape.
        editorInfo.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
        return new BaseInputConnection(view, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                typeText(input, text);
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // At least one backspace is sent when both lengths are 0. Examples: (0,0) gives 1
                // backspace, (3,0) gives 3, (0,2) gives none and 2 forward deletes, (1,1) gives 1
                // of each.
                for (int i = 0; i < Math.max(beforeLength, afterLength > 0 ? 0 : 1); i++) {
                    sendKey(input, 0, KeyEvent.KEYCODE_DEL);
                    sendKey(input, 1, KeyEvent.KEYCODE_DEL);
                }
                for (int i = 0; i < afterLength; i++) {
                    sendKey(input, 0, KeyEvent.KEYCODE_FORWARD_DEL);
                    sendKey(input, 1, KeyEvent.KEYCODE_FORWARD_DEL);
                }
                return true;
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                // Every action other than ACTION_DOWN goes out as a release.
                sendKey(input, event.getAction() == KeyEvent.ACTION_DOWN ? 0 : 1, event.getKeyCode());
                return true;
            }
        };
    }

    private static void sendKey(InputEventHandler input, int action, int keyCode) {
        KeyInputEvent event = new KeyInputEvent();
        // 0 is a press and 1 a release, stamped with the uptime clock.
        event.action = action;
        event.keyCode = keyCode;
        event.eventTime = SystemClock.uptimeMillis();
        input.onKeyEvent(event);
    }

    /**
     * With a latched toolbar modifier the characters become key presses (Ctrl+C), and the
     * modifiers are released after them; otherwise the text is sent as it is.
     */
    private void typeText(InputEventHandler input, CharSequence text) {
        List<Keyboard.Key> latched = new ArrayList<>();
        for (Keyboard.Key key : toolbarKeys) {
            if (key.sticky && key.on) {
                latched.add(key);
            }
        }
        // Without a latched key the map is not consulted. getEvents returns null for characters
        // the virtual keyboard map cannot type; the text then goes out as text and the latched
        // keys stay on.
        KeyEvent[] events = latched.isEmpty() ? null
                : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toString().toCharArray());
        if (events == null) {
            input.sendText(text);
            return;
        }
        logger.trace("keys with {} modifiers", latched.size());
        for (KeyEvent event : events) {
            // Modifier events from the map, such as the Shift around a capital letter, are
            // dropped, so only the latched keys modify. Example: 'c' with Ctrl latched sends a C
            // press, a C release, then the Ctrl release.
            if (!KeyEvent.isModifierKey(event.getKeyCode())) {
                sendKey(input, event.getAction() == KeyEvent.ACTION_DOWN ? 0 : 1, event.getKeyCode());
            }
        }
        for (Keyboard.Key key : latched) {
            key.on = false;
            // Only the release is sent here; Shift (-1) goes out as left Shift, as in
            // KeyboardModelImpl.toKeyCode.
            sendKey(input, 1, key.codes[0] == Keyboard.KEYCODE_SHIFT ? KeyEvent.KEYCODE_SHIFT_LEFT : key.codes[0]);
        }
        if (toolbarCallback != null) {
            // Redraws the toolbar so the cleared latches show.
            toolbarCallback.refreshKeys();
        }
    }
}
