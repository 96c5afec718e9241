package com.galsario.remote.session.input;

import androidx.annotation.Nullable;

import com.galsario.remote.session.input.key.KeyPacketHandler;
import com.galsario.remote.session.input.mouse.MouseEventMapper;

/**
 * The encoders of a session's input, by slot: 0 mouse, 4 keys. Keys go through the modifier
 * handler (key codes with the typed character and modifier flags) when unicode input is on, else
 * through the plain key-code handler. No multi-touch (1) or stylus (2) encoder exists.
 */
public class InputState implements InputPacketizer.InputEncoder.EncoderMap {
    private volatile boolean unicodeInput;

    public void setUnicodeInput(boolean unicodeInput) {
        this.unicodeInput = unicodeInput;
    }

    @Nullable
    @Override
    public InputPacketizer.InputEncoder get(int slot) {
        switch (slot) {
            case 0:
                return MouseEventMapper.defaultMapper;
            case 4:
                return unicodeInput ? KeyPacketHandler.modifierHandler : KeyPacketHandler.defaultHandler;
            default:
                return null;
        }
    }
}
