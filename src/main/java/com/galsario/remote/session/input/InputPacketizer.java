package com.galsario.remote.session.input;

import androidx.annotation.Nullable;

/**
 * A packet for the remote side, built from an input event by an encoder: a key packet, a pointer
 * event or a stylus bean.
 */
public interface InputPacketizer {

    /** An input event an encoder can turn into packets. */
    interface InputEvent {
    }

    interface InputEncoder {
        /**
         * Null when the event is null or of a kind this encoder does not handle.
         */
        @Nullable
        InputPacketizer[] encode(@Nullable InputEvent event);

        /**
         * The encoders of a session by slot: 0 mouse, 1 multi-touch, 2 stylus, 4 keys. Null for a
         * slot with no encoder.
         */
        interface EncoderMap {
            @Nullable
            InputEncoder get(int slot);
        }
    }
}
