package com.galsario.remote.session.input.key;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The helper for KeyEvent. Simplify process to assign key action and key modifiers state.
 */
public class KeyEventHelper {
    private static final Logger logger = LoggerFactory.getLogger("ST-Key");

    /**
     * @param action A {@link KeyEvent} action.
     * @return 0 for {@link KeyEvent#ACTION_DOWN}, 1 for {@link KeyEvent#ACTION_UP}, -1 for any other action.
     */
    public static int toActionCode(int action) {
        // ACTION_MULTIPLE and any other action map to -1, which both handlers encode as a down+up
        // pair.
        switch (action) {
            case KeyEvent.ACTION_DOWN:
                return 0;
            case KeyEvent.ACTION_UP:
                return 1;
        }
        return -1;
    }

    /**
     * The key event for the input handler (InputEventHandler.onKeyEvent): action from
     * toActionCode, or 2 for ACTION_MULTIPLE with characters; modifiers as packet modifiers.
     */
    public static KeyInputEvent toKeyInputEvent(@NonNull KeyEvent keyEvent) {
        KeyInputEvent event = new KeyInputEvent();
        event.payload = keyEvent.getCharacters();
        event.action = event.payload != null ? 2 : getActionCode(keyEvent);
        event.keyCode = keyEvent.getKeyCode();
        event.scanCode = keyEvent.getScanCode();
        event.eventTime = keyEvent.getEventTime();
        event.unicodeChar = keyEvent.getUnicodeChar();
        event.altPressed = keyEvent.isAltPressed();
        event.numLockOn = keyEvent.isNumLockOn();
        event.modifiers = getModifierState(keyEvent);
        return event;
    }

    public static int getActionCode(@Nullable final KeyEvent keyEvent) {
        // A null event is treated like an unknown action (-1).
        if (keyEvent == null) {
            return -1;
        }
        return toActionCode(keyEvent.getAction());
    }

    /**
     * Translate meta-state to our {@link KeyPacketHandler} define for keyboard modifier.
     * <br> - {@link KeyEvent#META_CAPS_LOCK_ON}  =>  {@link KeyPacketHandler#MODIFIER_CAPS_LOCK}
     * <br> - {@link KeyEvent#META_SHIFT_ON}      =>  {@link KeyPacketHandler#MODIFIER_SHIFT}
     * <br> - {@link KeyEvent#META_META_ON}       =>  {@link KeyPacketHandler#MODIFIER_META}
     * <br> - {@link KeyEvent#META_CTRL_ON}       =>  {@link KeyPacketHandler#MODIFIER_CTRL}
     * <br> - {@link KeyEvent#META_ALT_ON}        =>  {@link KeyPacketHandler#MODIFIER_ALT}
     * <br> - {@link KeyEvent#META_NUM_LOCK_ON}   =>  {@link KeyPacketHandler#MODIFIER_NUM_LOCK}
     * <br> - {@link KeyEvent#META_FUNCTION_ON}   =>  {@link KeyPacketHandler#MODIFIER_FUNCTION}
     *
     * @param metaState A bitmask of values {@link KeyEvent#META_CAPS_LOCK_ON}, {@link KeyEvent#META_SHIFT_ON},
     *                  {@link KeyEvent#META_META_ON}, {@link KeyEvent#META_CTRL_ON}, {@link KeyEvent#META_ALT_ON},
     *                  {@link KeyEvent#META_NUM_LOCK_ON}, {@link KeyEvent#META_FUNCTION_ON}.
     * @return The packet modifiers of meta-state.
     */
    public static int toPacketModifiers(int metaState) {
        // Example: META_SHIFT_ON|META_CTRL_ON gives 131072|262144 = 393216. MODIFIER_SCROLL_LOCK
        // is never produced by this mapping.
        int packetModifierDef = 0;

        if ((metaState & KeyEvent.META_CAPS_LOCK_ON) != 0) {
            packetModifierDef |= KeyPacketHandler.MODIFIER_CAPS_LOCK;
        }

        if ((metaState & KeyEvent.META_SHIFT_ON) != 0) {
            packetModifierDef |= KeyPacketHandler.MODIFIER_SHIFT;
        }

        if ((metaState & KeyEvent.META_CTRL_ON) != 0) {
            packetModifierDef |= KeyPacketHandler.MODIFIER_CTRL;
        }

        if ((metaState & KeyEvent.META_ALT_ON) != 0) {
            packetModifierDef |= KeyPacketHandler.MODIFIER_ALT;
        }

        if ((metaState & KeyEvent.META_NUM_LOCK_ON) != 0) {
            packetModifierDef |= KeyPacketHandler.MODIFIER_NUM_LOCK;
        }

        if ((metaState & KeyEvent.META_FUNCTION_ON) != 0) {
            packetModifierDef |= KeyPacketHandler.MODIFIER_FUNCTION;
        }

        if ((metaState & KeyEvent.META_META_ON) != 0) {
            packetModifierDef |= KeyPacketHandler.MODIFIER_META;
        }

        return packetModifierDef;
    }

    /**
     * @return The packet modifiers of the key event's modifier state.
     */
    public static int getModifierState(@Nullable KeyEvent keyEvent) {
        // A null event reports no modifiers.
        if (keyEvent == null) {
            return 0;
        }

        // Despite its name, this holds packet-modifier bits (MODIFIER_*), not KeyEvent META_*
        // bits. It must not be passed to hasModifierState.
        int metaState = 0;
        //@formatter:off
        if (keyEvent.isCapsLockOn())      metaState |= KeyPacketHandler.MODIFIER_CAPS_LOCK;
        if (keyEvent.isShiftPressed())    metaState |= KeyPacketHandler.MODIFIER_SHIFT;
        if (keyEvent.isCtrlPressed())     metaState |= KeyPacketHandler.MODIFIER_CTRL;
        if (keyEvent.isAltPressed())      metaState |= KeyPacketHandler.MODIFIER_ALT;
        if (keyEvent.isNumLockOn())       metaState |= KeyPacketHandler.MODIFIER_NUM_LOCK;
        if (keyEvent.isFunctionPressed()) metaState |= KeyPacketHandler.MODIFIER_FUNCTION;
        if (keyEvent.isMetaPressed())     metaState |= KeyPacketHandler.MODIFIER_META;
        //@formatter:on

        return metaState;
    }

    /**
     * Expects a KeyEvent META_* mask. Lock states (caps, num, scroll) are not counted as modifiers
     * by KeyEvent.
     */
    public static boolean hasModifierState(int metaState) {
        return !KeyEvent.metaStateHasNoModifiers(metaState);
    }

    public static boolean hasAnyModifier(@Nullable KeyEvent keyEvent) {
        // A null event counts as having no modifier.
        return keyEvent != null && !keyEvent.hasNoModifiers();
    }

    /**
     * True if any bit of flag is set. For a multi-bit flag this means "any", not "all".
     */
    public static boolean isFlagSet(int metaState, int flag) {
        return (metaState & flag) != 0;
    }

    public static boolean hasModifierMask(@Nullable KeyEvent keyEvent, int mask) {
        return keyEvent != null && keyEvent.hasModifiers(mask);
    }

    public static boolean isRepeat(@Nullable KeyEvent keyEvent) {
        // The first press has repeat count 0, so only auto-repeated events return true.
        return keyEvent != null && keyEvent.getRepeatCount() > 0;
    }

    public static boolean hasCombiningAccent(int c) {
        // COMBINING_ACCENT is the top bit (0x80000000), so a dead-key value is a negative int
        // here.
        return (c & KeyCharacterMap.COMBINING_ACCENT) != 0;
    }

    public static boolean isDeadKey(@Nullable KeyEvent keyEvent) {
        // A null event is never a dead key.
        if (keyEvent == null) {
            return false;
        }
        return hasCombiningAccent(keyEvent.getUnicodeChar());
    }
}
