package com.galsario.remote.session.input.joystick;

import android.view.View;

import androidx.annotation.Nullable;

import com.galsario.remote.session.input.InputEventHandler;

/**
 * Game controller input for the remote side: wraps a view's listeners so that controller events go
 * to the input handler and all others to the wrapped listener.
 */
public interface JoystickController {
    View.OnGenericMotionListener wrapGenericMotionListener(@Nullable View.OnGenericMotionListener listener, InputEventHandler input);

    View.OnKeyListener wrapKeyListener(@Nullable View.OnKeyListener listener, InputEventHandler input);
}
