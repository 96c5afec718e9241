package com.galsario.remote.session.input.stylus;

import com.galsario.remote.session.input.InputPacketizer;

/** A stylus event at a view position, which the input handler maps to remote coordinates. */
public class StylusInputEvent implements InputPacketizer.InputEvent {
    public float x;
    public float y;
}
