package keyboardpresenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.galsario.remote.keyboard.KeyboardOptions;
import com.galsario.remote.session.SessionToolbar;
import com.galsario.remote.session.input.InputEventHandler;
import com.galsario.remote.session.toolbar.ToolbarController;

import keyboard.SoftKeyboardHandler;
import keyboardview.KeyboardPanel;

/**
 * The session screen's keyboards: the system keyboard, the customized on-screen keyboard and the
 * toolbar keyboard row above them.
 */
public interface IKeyboardPresenter {

    enum ContainerType {
        SYSTEM,
        TOOLBAR,
        CUSTOMIZED,
        SYSTEM_TOOLBAR,
        CUSTOMIZED_TOOLBAR,
        ALL
    }

    /**
     * Builds the keyboards for the server type. anchorView is the view they show over; it also
     * takes the system keyboard's input.
     */
    boolean init(@NonNull Context context, @NonNull ViewGroup anchorView, int serverType, SoftKeyboardHandler systemKeyboardView,
                 SessionToolbar.KeyboardListener sessionToolbar, Handler handler, KeyboardSettings keyboardSettings,
                 ToolbarController.SettingsListener settingsListener, InputEventHandler inputEventHandler,
                 KeyboardOptions keyboardOptions);

    void attachToActivity(Activity activity);

    void detachFromActivity(Activity activity);

    void release(Context context);

    void onConfigurationChanged(int newOrientation);

    /** Extra height below the keyboards, by key; the keyboards sit above the sum. */
    void updateKeyCount(int key, int count);

    void setKeyboardListener(KeyboardPanel.LayoutListener listener);

    void setStateListener(KeyboardVisibilityListener listener);

    boolean isKeyboardShown(ContainerType containerType);

    void hideAllKeyboards();

    void showSystemAndToolbar();

    void showCustomizedAndToolbar();

    /** Size of keyboard 1 (system), 2 (customized) or 3 (toolbar); null when it is not shown. */
    Point getKeyboardSize(int type);

    SoftKeyboardHandler getSystemKeyboardView();
}
