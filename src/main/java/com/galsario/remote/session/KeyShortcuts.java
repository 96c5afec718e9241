/*
 * Maps Ctrl+Alt key presses to shortcut codes. Ctrl+Alt plus a top-row digit from 1 to 9, or plus
 * the left or right d-pad arrow, becomes one of the SHORTCUT constants; any other event returns
 * its key code unchanged. translateKey runs the static isCtrlAlt checks in turn and returns the
 * first match. Each check needs a different key code, so at most one can match and the order of
 * the checks has no effect on the result.
 */
package com.galsario.remote.session;

import android.view.KeyEvent;

public class KeyShortcuts {

    /**
     * These codes sit far above Android's KeyEvent key codes, so a caller can tell a translated
     * shortcut from a raw key code carried in the same int.
     */
    public static final int SHORTCUT_RIGHT   = 1000001;
    public static final int SHORTCUT_LEFT    = 1000002;
    public static final int SHORTCUT_DIGIT_1 = 1000003;
    public static final int SHORTCUT_DIGIT_2 = 1000004;
    public static final int SHORTCUT_DIGIT_3 = 1000005;
    public static final int SHORTCUT_DIGIT_4 = 1000006;
    public static final int SHORTCUT_DIGIT_5 = 1000007;
    public static final int SHORTCUT_DIGIT_6 = 1000008;
    public static final int SHORTCUT_DIGIT_7 = 1000009;
    public static final int SHORTCUT_DIGIT_8 = 1000010;
    public static final int SHORTCUT_DIGIT_9 = 1000011;

    /**
     * Example: KEYCODE_1 with Ctrl and Alt held, action ACTION_DOWN and repeat count 0 returns
     * SHORTCUT_DIGIT_1, which is 1000003.
     */
    public static int translateKey(int keyCode, KeyEvent event) {
        int action = event.getAction();
        int repeat = event.getRepeatCount();
        // Only the first down event counts. Auto-repeats of a held key and the matching ACTION_UP
        // fall through and return the plain key code, so one press yields one shortcut.
        if (KeyEvent.ACTION_DOWN == action && 0 == repeat) {
            if (isCtrlAltDigit1(keyCode, event)) {
                return SHORTCUT_DIGIT_1;
            }
            if (isCtrlAltDigit2(keyCode, event)) {
                return SHORTCUT_DIGIT_2;
            }
            if (isCtrlAltDigit3(keyCode, event)) {
                return SHORTCUT_DIGIT_3;
            }
            if (isCtrlAltDigit4(keyCode, event)) {
                return SHORTCUT_DIGIT_4;
            }
            if (isCtrlAltDigit5(keyCode, event)) {
                return SHORTCUT_DIGIT_5;
            }
            if (isCtrlAltDigit6(keyCode, event)) {
                return SHORTCUT_DIGIT_6;
            }
            if (isCtrlAltDigit7(keyCode, event)) {
                return SHORTCUT_DIGIT_7;
            }
            if (isCtrlAltDigit8(keyCode, event)) {
                return SHORTCUT_DIGIT_8;
            }
            if (isCtrlAltDigit9(keyCode, event)) {
                return SHORTCUT_DIGIT_9;
            }
            if (isCtrlAltRight(keyCode, event)) {
                return SHORTCUT_RIGHT;

            }
            if (isCtrlAltLeft(keyCode, event)) {
                return SHORTCUT_LEFT;
            }
        }
        return keyCode;
    }

    /**
     * Other modifiers are not checked, so Ctrl+Alt+Shift+1 also matches. Only the top-row
     * KEYCODE_1 is accepted, not the numeric keypad key.
     */
    public static boolean isCtrlAltDigit1(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_1) && event.isCtrlPressed() && event.isAltPressed();
    }

    public static boolean isCtrlAltDigit2(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_2) && event.isCtrlPressed() && event.isAltPressed();
    }

    public static boolean isCtrlAltDigit3(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_3) && event.isCtrlPressed() && event.isAltPressed();
    }

    public static boolean isCtrlAltDigit4(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_4) && event.isCtrlPressed() && event.isAltPressed();
    }

    public static boolean isCtrlAltDigit5(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_5) && event.isCtrlPressed() && event.isAltPressed();
    }

    public static boolean isCtrlAltDigit6(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_6) && event.isCtrlPressed() && event.isAltPressed();
    }

    public static boolean isCtrlAltDigit7(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_7) && event.isCtrlPressed() && event.isAltPressed();
    }

    public static boolean isCtrlAltDigit8(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_8) && event.isCtrlPressed() && event.isAltPressed();
    }

    public static boolean isCtrlAltDigit9(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_9) && event.isCtrlPressed() && event.isAltPressed();
    }

    /**
     * Uses the d-pad right key code, which is what the arrow keys of a hardware keyboard report.
     */
    public static boolean isCtrlAltRight(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && event.isCtrlPressed() && event.isAltPressed();
    }

    public static boolean isCtrlAltLeft(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && event.isCtrlPressed() && event.isAltPressed();
    }

}
