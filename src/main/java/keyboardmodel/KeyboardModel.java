package keyboardmodel;

import android.inputmethodservice.Keyboard;

import java.util.List;

import keyboardpresenter.KeyboardViewCallback;

/**
 * Turns presses on the on-screen keyboards into remote key events.
 */
public interface KeyboardModel {
    void onKeyPress(int primaryCode, KeyboardViewCallback callback);

    void onKeyRelease(int primaryCode, KeyboardViewCallback callback);

    /** The keys now on screen, whose latched modifiers apply to the next key. */
    void bindKeys(List<Keyboard.Key> keys);

    void unbindKeys(List<Keyboard.Key> keys);
}
