/*
 * Wraps a view's listeners so that gamepad input is consumed here, while everything else falls
 * through to the wrapped listener, or is reported as unhandled when there is none.
 */
package com.galsario.remote.session.input.joystick;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.galsario.remote.session.input.InputEventHandler;
import com.galsario.remote.session.input.key.KeyEventHelper;
import com.galsario.remote.session.input.mouse.MouseInputEvent;

/**
 * Controller buttons are sent as keys. The stick moves the remote pointer: each move event sends
 * a relative move of the stick's deflection (-1..1) times STICK_SPEED pixels per axis.
 */
public class JoystickControllerImpl implements JoystickController {
    /**
     * Full deflection on an axis, 1.0, gives a 20-pixel move; half deflection, 0.5, gives 10, and
     * -1.0 gives -20.
     */
    static final float STICK_SPEED = 20f;

    @Override
    public View.OnGenericMotionListener wrapGenericMotionListener(@Nullable View.OnGenericMotionListener listener,
                                                                  InputEventHandler input) {
        return (v, event) -> {
            // Only joystick move events are taken; other actions from the stick fall through to
            // the wrapped listener.
            if (event.isFromSource(InputDevice.SOURCE_JOYSTICK) && event.getAction() == MotionEvent.ACTION_MOVE) {
                final float dx = event.getAxisValue(MotionEvent.AXIS_X) * STICK_SPEED;
                final float dy = event.getAxisValue(MotionEvent.AXIS_Y) * STICK_SPEED;
                // A centred stick still consumes the event but sends no move.
                if (dx != 0 || dy != 0) {
                    input.onMouseEvent(new MouseInputEvent.MouseEventBuilder()
                            .setAction(10).setX(dx).setY(dy).setPrecise(false).build());
                }
                return true;
            }
            return listener != null && listener.onGenericMotion(v, event);
        };
    }

    @Override
    public View.OnKeyListener wrapKeyListener(@Nullable View.OnKeyListener listener, InputEventHandler input) {
        return (v, keyCode, event) -> {
            // Every gamepad button, down or up, is converted and consumed here and never reaches
            // the wrapped listener.
            if (KeyEvent.isGamepadButton(keyCode)) {
                input.onKeyEvent(KeyEventHelper.toKeyInputEvent(event));
                return true;
            }
            return listener != null && listener.onKey(v, keyCode, event);
        };
    }
}
