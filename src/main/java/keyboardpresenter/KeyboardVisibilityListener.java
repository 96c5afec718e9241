package keyboardpresenter;

/**
 * Told when an on-screen keyboard shows or hides.
 */
public interface KeyboardVisibilityListener {
    void onKeyboardVisibilityChanged(boolean visible);
}
