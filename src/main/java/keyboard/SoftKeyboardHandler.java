package keyboard;

import android.content.Context;
import android.graphics.Point;
import android.inputmethodservice.Keyboard;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.galsario.remote.session.input.InputEventHandler;

import java.util.List;

import keyboardpresenter.KeyboardSettings;
import keyboardpresenter.KeyboardViewCallback;

/**
 * The system (IME) keyboard of the session screen. The anchor view takes the keyboard's input
 * through createInputConnection.
 */
public interface SoftKeyboardHandler {
    void init(Context context, int serverType, KeyboardSettings settings);

    void show(ViewGroup anchorView);

    void hide(ViewGroup anchorView);

    void release(Context context);

    boolean isShown();

    Point getSize();

    /** The toolbar keys whose latched modifiers apply to what the system keyboard types. */
    void bindToolbarKeys(List<Keyboard.Key> keys, KeyboardViewCallback callback);

    HeightListener getHeightListener();

    InputConnection createInputConnection(View view, EditorInfo editorInfo, InputEventHandler inputHandler);

    interface HeightListener {
        void onHeightChanged(int previous, int height);
    }
}
