package com.galsario.remote.bean;

import androidx.annotation.NonNull;

import com.galsario.remote.session.input.InputPacketizer;

/**
 * A pointer packet for the remote side: an event code (5/6 left press/release, 10 move, 11 scroll
 * ...), the button or modifier data and the packed position (see PositionEncoder).
 */
public class PointerEvent implements InputPacketizer {
    public final int code;
    public final int data;
    public final int position;

    public PointerEvent(int code, int data, int position) {
        this.code = code;
        this.data = data;
        this.position = position;
    }

    @NonNull
    @Override
    public String toString() {
        return "PointerEvent{code=" + code + ", data=" + data + ", position=" + position + '}';
    }
}
