/*
 * Root layout for a streaming session that gathers the input paths. Touches reach a GesturePad
 * built around this layout, soft keyboard text goes through a SoftKeyboardHandler, and key and
 * generic motion listeners may be wrapped by a joystick controller. All three paths forward to the
 * same InputEventHandler. The joystick wrapping depends on preference 20 or the joystick feature
 * flag.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.galsario.remote.AppComponent;
import com.galsario.remote.AppComponent2;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.session.gesture.GesturePad;
import com.galsario.remote.session.input.InputEventHandler;
import com.galsario.remote.session.input.joystick.JoystickController;
import com.galsario.remote.session.input.joystick.JoystickControllerImpl;

import keyboard.SoftKeyboardHandler;

public class SessionInputLayout extends RelativeLayout {
    private final AppComponent2 appConfig;
    private final GesturePad gesturePad;
    private final InputEventHandler inputHandler;
    private final JoystickController joystickController;

    private SoftKeyboardHandler softKeyboard;


    public SessionInputLayout(Context context, int streamingMode, @NonNull GestureListener gestureListener, InputEventHandler input) {
        super(context);
        AppComponent app = (AppComponent) context.getApplicationContext();
        appConfig = app.watchPreferences(null);

        inputHandler = input;
        joystickController = new JoystickControllerImpl();
        // The pad is given this layout, the streaming mode and the shared input handler, so it is
        // ready when the constructor returns.
        gesturePad = new GesturePad(this, streamingMode, gestureListener, inputHandler);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Adds nothing to the base dispatch; touches follow normal RelativeLayout routing.
        return super.dispatchTouchEvent(event);
    }

    @NonNull
    public GesturePad getGesturePad() {
        return gesturePad;
    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo editorInfo) {
        // setSoftkeyboard must be called before the system asks for an input connection, because
        // softKeyboard starts out null.
        return softKeyboard.createInputConnection(this, editorInfo, inputHandler);
    }

    @Override
    public void setOnGenericMotionListener(final OnGenericMotionListener l) {
        // The wrap decision is made when the listener is set. Changing the preference or feature
        // flag later does not rewrap a listener already installed.
        super.setOnGenericMotionListener((boolean) appConfig.get(20) || FeatureManager.getInstance().getFeatures().isJoystickEnabled() ?
                joystickController.wrapGenericMotionListener(l, inputHandler) : l);
    }

    @Override
    public void setOnKeyListener(final OnKeyListener l) {
        // Uses the same condition as the generic motion path, so key and motion listeners are
        // wrapped together or not at all.
        super.setOnKeyListener((boolean) appConfig.get(20) || FeatureManager.getInstance().getFeatures().isJoystickEnabled() ?
                joystickController.wrapKeyListener(l, inputHandler) : l);
    }

    public void setSoftkeyboard(SoftKeyboardHandler inputHandler) {
        this.softKeyboard = inputHandler;
    }
}
