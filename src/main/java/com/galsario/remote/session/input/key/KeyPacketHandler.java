/*
 * Turns a KeyInputEvent into one or two SessionKeyPacket objects through one of two shared
 * encoders. defaultHandler sends key code, scan code and event time, while modifierHandler also
 * sends the character and a flag byte built from the event's modifier fields, and only its
 * tracksModifiers returns true. Both return null for a null input, a non-key event or an action
 * with no case, and both turn action -1 into a down packet followed by an up packet. The MODIFIER_
 * bits form the packed word that KeyEventHelper stores in KeyInputEvent.modifiers.
 */
package com.galsario.remote.session.input.key;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.session.input.InputPacketizer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface KeyPacketHandler extends InputPacketizer.InputEncoder {
    @Deprecated
    @Retention(RetentionPolicy.SOURCE)
    @interface DeprecatedKeyMarker {
    }

    /**
     * Kept only in source, so marking an int such as the flag word in buildModifierFlags has no
     * effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface KeyModifierDef {
    }

    // Keyboard modifier bits carried in a key packet
    int MODIFIER_CAPS_LOCK = 65536;
    /**
     * Each constant is one separate bit, from 1 << 16 for caps lock up to 1 << 23 for function, so
     * they combine without overlap; SHIFT | CTRL is 131072 + 262144 = 393216.
     */
    int MODIFIER_SHIFT = 131072;
    int MODIFIER_CTRL = 262144;
    int MODIFIER_ALT = 524288;
    int MODIFIER_META = 1048576;
    int MODIFIER_NUM_LOCK = 2097152;
    int MODIFIER_SCROLL_LOCK = 4194304;
    int MODIFIER_FUNCTION = 8388608;

    // Flag bits of a key packet
    int FLAG_COMBINING_ACCENT = 1;
    /**
     * These flags use bits 0 to 7 only, so any flag word built from them stays below 256 and never
     * shares a bit with the MODIFIER_ values.
     */
    int FLAG_ALT = 2;
    int FLAG_META = 4;
    int FLAG_BIT_3 = 8;
    int FLAG_NUM_LOCK = 16;
    int FLAG_BIT_5 = 32;
    int FLAG_BIT_6 = 64;
    int FLAG_BIT_7 = 128;

    Logger logger = LoggerFactory.getLogger("ST-Keyboard");

    /**
     * Shared encoder that sends key code, scan code and event time but never modifier flags, which
     * is why its tracksModifiers returns false.
     */
    KeyPacketHandler defaultHandler = new KeyPacketHandler() {
        @Override
        public @Nullable InputPacketizer[] encode(@Nullable InputPacketizer.InputEvent event) {
            if (event == null) {
                return null;
            } else if (!(event instanceof KeyInputEvent)) {
                return null;
            }
            SessionKeyPacket.SessionKeyPacketBuilder builder = new SessionKeyPacket.SessionKeyPacketBuilder();
            KeyInputEvent keyInputEvent = (KeyInputEvent) event;
            // Action values follow KeyEventHelper: -1 unknown, 0 down, 1 up, 2 when the KeyEvent
            // carried characters; 3 is sent as a single Unicode character.
            switch (keyInputEvent.action) {
                // Unknown action: send a down and an up packet
                case -1: {
                    builder.keyCode(keyInputEvent.keyCode)
                            .scanCode(keyInputEvent.scanCode)
                            .eventTime(keyInputEvent.eventTime);
                    // Both packets come from the one builder, the second after only action and
                    // down are changed, so they share key code, scan code and event time.
                    return new InputPacketizer[]{
                            builder.action(1).down(true).build(),
                            builder.action(2).down(false).build()
                    };
                }
                // Down
                case 0:
                    builder.action(1)
                            .keyCode(keyInputEvent.keyCode)
                            .scanCode(keyInputEvent.scanCode)
                            .down(true)
                            .eventTime(keyInputEvent.eventTime);
                    return new InputPacketizer[]{builder.build()};
                // Up
                case 1:
                    // Unlike the down case this never calls down, so the up packet gets whatever
                    // that field holds in a fresh builder.
                    builder.action(2)
                            .keyCode(keyInputEvent.keyCode)
                            .scanCode(keyInputEvent.scanCode)
                            .eventTime(keyInputEvent.eventTime);
                    return new InputPacketizer[]{builder.build()};
                // Text character
                case 3:
                    builder.action(64)
                            .unicodeChar(keyInputEvent.unicodeChar);
                    return new InputPacketizer[]{builder.build()};
                // Pressed
                case 2:
                    // Sends the string from the KeyEvent's getCharacters as payload, with no key
                    // or scan code.
                    builder.action(66)
                            .payload(keyInputEvent.payload)
                            .eventTime(keyInputEvent.eventTime);
                    return new InputPacketizer[]{builder.build()};
            }
            return null;
        }

        @Override
        public boolean tracksModifiers() {
            return false;
        }
    };

    /**
     * Shared instance held by the interface, so every caller that picks modifierHandler uses this
     * same object, which keeps no fields.
     */
    ModifierKeyHandler modifierHandler = new ModifierKeyHandler();

    /**
     * A handler to output {@link SessionKeyPacket} that respect to modifiers key event (such as CAPS/NUM, ...).<br>
     * Add keys modifiers support for event with KeyCode
     */
    class ModifierKeyHandler implements KeyPacketHandler {
        /**
         * Builds the packet flag byte: combining accent from unicodeChar, alt and num lock from
         * the boolean fields, and meta from the packed modifiers word. For example, alt pressed
         * with modifiers 1048576 and no accent gives 2 | 4 = 6.
         */
        public static int buildModifierFlags(@NonNull final KeyInputEvent event) {
            @KeyModifierDef int mods = 0;
            if (KeyEventHelper.hasCombiningAccent(event.unicodeChar)) {
                mods |= FLAG_COMBINING_ACCENT;
            }

            if (event.altPressed) {
                mods |= FLAG_ALT;
            }

            if (KeyEventHelper.isFlagSet(event.modifiers, MODIFIER_META)) {
                mods |= FLAG_META;
            }

            if (event.numLockOn) {
                mods |= FLAG_NUM_LOCK;
            }
            return mods;
        }

        @Nullable
        @Override
        public InputPacketizer[] encode(@Nullable InputPacketizer.InputEvent event) {
            if (event == null) {
                return null;
            } else if (!(event instanceof KeyInputEvent)) {
                return null;
            }

            final KeyInputEvent keyInputEvent = (KeyInputEvent) event;
            final SessionKeyPacket.SessionKeyPacketBuilder builder = new SessionKeyPacket.SessionKeyPacketBuilder();
            switch (keyInputEvent.action) {
                // Unknown action: send a down and an up packet
                case -1: {
                    // Both packets are built from this setup with only down changed, so the pair
                    // share key code, character and flags.
                    builder.action(65)
                            .keyCode(keyInputEvent.keyCode)
                            .scanCode(keyInputEvent.scanCode)
                            .unicodeChar(keyInputEvent.unicodeChar)
                            .flags(buildModifierFlags(keyInputEvent))
                            .eventTime(keyInputEvent.eventTime);
                    return new InputPacketizer[]{
                            builder.down(true).build(),
                            builder.down(false).build()
                    };
                }
                // Down or up
                case 0:
                case 1:
                    // One action code, 65, serves both directions; down is true only for action 0.
                    return new InputPacketizer[]{builder
                            .action(65)
                            .down(keyInputEvent.action == 0)
                            .keyCode(keyInputEvent.keyCode)
                            .scanCode(keyInputEvent.scanCode)
                            .unicodeChar(keyInputEvent.unicodeChar)
                            .flags(buildModifierFlags(keyInputEvent))
                            .eventTime(keyInputEvent.eventTime)
                            .build()};
                // Pressed
                case 2:
                    // Unlike defaultHandler this also sends the key code along with the payload.
                    builder.action(66)
                            .payload(keyInputEvent.payload)
                            .eventTime(keyInputEvent.eventTime)
                            .keyCode(keyInputEvent.keyCode);
                    return new InputPacketizer[]{builder.build()};
                // Text character
                case 3:
                    return new InputPacketizer[]{builder.action(64).unicodeChar(keyInputEvent.unicodeChar).build()};
                default:
            }
            return null;
        }

        @Override
        public boolean tracksModifiers() {
            return true;
        }
    }

    /**
     * Check if key modifiers tracking is supported.
     *
     * @return true for tracking supported, otherwise false.
     */
    boolean tracksModifiers();
}
