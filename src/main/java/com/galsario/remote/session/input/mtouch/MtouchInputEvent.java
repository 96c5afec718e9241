package com.galsario.remote.session.input.mtouch;

import com.galsario.remote.session.input.InputPacketizer;

/** A multi-touch event at a view position, which the input handler maps to remote coordinates. */
public class MtouchInputEvent implements InputPacketizer.InputEvent {
    public float x;
    public float y;
}
