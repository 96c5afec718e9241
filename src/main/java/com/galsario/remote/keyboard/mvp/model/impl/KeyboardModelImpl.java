package com.galsario.remote.keyboard.mvp.model.impl;

import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.galsario.remote.session.input.InputEventHandler;
import com.galsario.remote.session.input.key.KeyInputEvent;

import java.util.ArrayList;
import java.util.List;

import keyboardmodel.KeyboardModel;
import keyboardpresenter.KeyboardViewCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Key codes of the keyboard XMLs are Android key codes, except: -1 shift, -100 switch to the
 * system keyboard, -101 switch to the customized keyboard, -102 keyboard settings. Sticky keys
 * (modifiers) latch: their press goes to the remote side when they turn on, their release when
 * they turn off or after the next ordinary key.
 */
public class KeyboardModelImpl implements KeyboardModel {
    public static final int CODE_SWITCH_SYSTEM = -100;
    public static final int CODE_SWITCH_CUSTOMIZED = -101;
    public static final int CODE_SETTINGS = -102;

    private final Logger logger = LoggerFactory.getLogger("ST-Keyboard");
    private final InputEventHandler inputEventHandler;
    private final List<Keyboard.Key> boundKeys = new ArrayList<>();
    private int serverType;

    public KeyboardModelImpl(InputEventHandler inputEventHandler) {
        this.inputEventHandler = inputEventHandler;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    private static int toKeyCode(int code) {
        return code == Keyboard.KEYCODE_SHIFT ? KeyEvent.KEYCODE_SHIFT_LEFT : code;
    }

    private void send(int action, int code) {
        KeyInputEvent event = new KeyInputEvent();
        event.action = action;
        event.keyCode = toKeyCode(code);
        event.eventTime = SystemClock.uptimeMillis();
        inputEventHandler.onKeyEvent(event);
    }

    private Keyboard.Key findKey(int code) {
        for (Keyboard.Key key : boundKeys) {
            if (key.codes.length > 0 && key.codes[0] == code) {
                return key;
            }
        }
        return null;
    }

    @Override
    public void onKeyPress(int primaryCode, KeyboardViewCallback callback) {
        Keyboard.Key key = findKey(primaryCode);
        if (primaryCode <= CODE_SWITCH_SYSTEM || (key != null && key.sticky)) {
            // commands and modifiers act on release, once the key's latch has flipped
            return;
        }
        send(0, primaryCode);
    }

    @Override
    public void onKeyRelease(int primaryCode, KeyboardViewCallback callback) {
        logger.trace("code:{}, serverType:{}", primaryCode, serverType);
        switch (primaryCode) {
            case CODE_SWITCH_SYSTEM:
                callback.switchToSystem();
                return;
            case CODE_SWITCH_CUSTOMIZED:
                callback.switchToCustomized();
                return;
            case CODE_SETTINGS:
                callback.showSettings();
                return;
        }
        Keyboard.Key key = findKey(primaryCode);
        if (key != null && key.sticky) {
            send(key.on ? 0 : 1, primaryCode);
            return;
        }
        send(1, primaryCode);
        // an ordinary key ends every latched modifier
        boolean released = false;
        for (Keyboard.Key bound : boundKeys) {
            if (bound.sticky && bound.on) {
                bound.on = false;
                send(1, bound.codes[0]);
                released = true;
            }
        }
        if (released) {
            callback.refreshKeys();
        }
    }

    @Override
    public void bindKeys(List<Keyboard.Key> keys) {
        boundKeys.addAll(keys);
    }

    @Override
    public void unbindKeys(List<Keyboard.Key> keys) {
        boundKeys.removeAll(keys);
    }
}
