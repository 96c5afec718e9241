package keyboardview;

import android.graphics.Point;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.ViewGroup;

/**
 * An on-screen keyboard shown at the bottom of an anchor view. Offsets by slot lift it: 1 the
 * system keyboard, 2 the customized keyboard, 100 the navigation bar and extra heights; slot 0
 * (the navigation bar alone) is kept for reference only.
 */
public interface KeyboardPanel {
    void show(ViewGroup anchorView);

    void hide(ViewGroup anchorView);

    boolean isShown();

    void setHeight(int height);

    void setOffset(int slot, int value);

    Point getSize();

    Keyboard getKeyboard();

    void refreshKeys();

    void reloadKeyboard();

    void invalidate();

    void destroy();

    void setOnKeyboardActionListener(KeyboardView.OnKeyboardActionListener listener);

    void setKeyboardChangeListener(KeyboardChangeListener listener);

    void setLayoutListener(LayoutListener listener);

    interface KeyboardChangeListener {
        void onKeyboardSwitched(int type, Keyboard oldKeyboard, Keyboard newKeyboard);

        void onKeyboardHidden(int type, Keyboard keyboard);

        void onKeyboardShown(int type, Keyboard keyboard);
    }

    interface LayoutListener {
        /** The panel of this type changed its height while shown. */
        void onSizeChanged(int type, int value);

        /** The space the panel takes at the bottom changed (its height when shown, else 0). */
        void onOffsetChanged(int type, int previous, int value);
    }
}
