/*
 * Handler subclass that adds no message handling of its own. It serves as a shared namespace for
 * integer message codes and for the render and touch mode enums used by the player. Messages go to
 * the optional Callback, or else to Handler's default handleMessage. Each code is named after its
 * own value. Java needs unique field names, so no two codes can share a value.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.Keep;

import resources.R;

public class SessionEventHandler extends Handler {

    /**
     * Binds to the Looper of the calling thread, so it must be created on a thread that already
     * has one.
     */
    public SessionEventHandler() {
        super();
    }

    /**
     * The callback receives each dispatched Message first.
     */
    public SessionEventHandler(Callback callback) {
        super(callback);
    }

    /**
     * Codes are listed in an interleaved order, not numeric order, so search by value rather than
     * by position when adding a new one.
     */
    public static final int EVENT_200 = 200;
    public static final int EVENT_600 = 600;
    public static final int EVENT_201 = 201;
    public static final int EVENT_601 = 601;
    public static final int EVENT_202 = 202;
    public static final int EVENT_602 = 602;
    public static final int EVENT_203 = 203;
    public static final int EVENT_603 = 603;
    public static final int EVENT_204 = 204;
    public static final int EVENT_604 = 604;
    public static final int EVENT_205 = 205;
    public static final int EVENT_605 = 605;
    public static final int EVENT_206 = 206;
    public static final int EVENT_606 = 606;
    public static final int EVENT_207 = 207;
    public static final int EVENT_607 = 607;
    public static final int EVENT_208 = 208;
    public static final int EVENT_608 = 608;
    public static final int EVENT_209 = 209;
    public static final int EVENT_609 = 609;
    public static final int EVENT_210 = 210;
    public static final int EVENT_610 = 610;
    public static final int EVENT_211 = 211;
    public static final int EVENT_611 = 611;
    public static final int EVENT_212 = 212;
    public static final int EVENT_612 = 612;
    public static final int EVENT_213 = 213;
    public static final int EVENT_613 = 613;
    public static final int EVENT_214 = 214;
    public static final int EVENT_614 = 614;
    public static final int EVENT_215 = 215;
    public static final int EVENT_615 = 615;
    public static final int EVENT_216 = 216;
    public static final int EVENT_217 = 217;
    public static final int EVENT_218 = 218;
    public static final int EVENT_617 = 617;
    public static final int EVENT_219 = 219;
    public static final int EVENT_618 = 618;
    public static final int EVENT_220 = 220;
    public static final int EVENT_619 = 619;
    public static final int EVENT_221 = 221;
    public static final int EVENT_620 = 620;
    public static final int EVENT_226 = 226;
    public static final int EVENT_621 = 621;
    public static final int EVENT_227 = 227;
    public static final int EVENT_622 = 622;
    public static final int EVENT_228 = 228;
    public static final int EVENT_623 = 623;
    public static final int EVENT_229 = 229;
    public static final int EVENT_624 = 624;
    public static final int EVENT_230 = 230;
    public static final int EVENT_625 = 625;
    public static final int EVENT_231 = 231;
    public static final int EVENT_626 = 626;


    public static final int EVENT_100 = 100;
    public static final int EVENT_232 = 232;
    public static final int EVENT_627 = 627;
    public static final int EVENT_101 = 101;
    public static final int EVENT_233 = 233;
    public static final int EVENT_700 = 700;
    public static final int EVENT_120 = 120;
    public static final int EVENT_236 = 236;
    public static final int EVENT_701 = 701;
    public static final int EVENT_102 = 102;
    public static final int EVENT_237 = 237;
    public static final int EVENT_702 = 702;
    public static final int EVENT_104 = 104;
    public static final int EVENT_238 = 238;
    public static final int EVENT_703 = 703;
    public static final int EVENT_106 = 106;
    public static final int EVENT_239 = 239;
    public static final int EVENT_704 = 704;
    public static final int EVENT_105 = 105;
    public static final int EVENT_240 = 240;
    public static final int EVENT_705 = 705;
    public static final int EVENT_107 = 107;
    public static final int EVENT_241 = 241;
    public static final int EVENT_706 = 706;
    public static final int EVENT_108 = 108;
    public static final int EVENT_242 = 242;
    public static final int EVENT_800 = 800;
    public static final int EVENT_109 = 109;
    public static final int EVENT_301 = 301;
    public static final int EVENT_801 = 801;
    public static final int EVENT_110 = 110;
    public static final int EVENT_401 = 401;
    public static final int EVENT_802 = 802;
    public static final int EVENT_111 = 111;
    public static final int EVENT_402 = 402;
    public static final int EVENT_900 = 900;
    public static final int EVENT_112 = 112;
    public static final int EVENT_403 = 403;
    public static final int EVENT_901 = 901;
    public static final int EVENT_114 = 114;
    public static final int EVENT_404 = 404;
    public static final int EVENT_902 = 902;
    public static final int EVENT_115 = 115;
    public static final int EVENT_405 = 405;
    public static final int EVENT_903 = 903;
    public static final int EVENT_116 = 116;
    public static final int EVENT_501 = 501;
    public static final int EVENT_904 = 904;
    public static final int EVENT_117 = 117;
    public static final int EVENT_502 = 502;
    public static final int EVENT_905 = 905;
    public static final int EVENT_118 = 118;
    public static final int EVENT_503 = 503;
    public static final int EVENT_906 = 906;
    public static final int EVENT_119 = 119;
    public static final int EVENT_504 = 504;
    public static final int EVENT_907 = 907;
    public static final int EVENT_123 = 123;
    public static final int EVENT_505 = 505;
    public static final int EVENT_124 = 124;
    public static final int EVENT_506 = 506;
    public static final int EVENT_125 = 125;
    public static final int EVENT_507 = 507;
    public static final int EVENT_126 = 126;
    public static final int EVENT_508 = 508;
    public static final int EVENT_127 = 127;
    public static final int EVENT_509 = 509;
    public static final int EVENT_510 = 510;
    public static final int EVENT_511 = 511;

    /**
     * Two rendering choices; this class attaches no behaviour to them.
     */
    public enum RenderMode {
        SHARP_MODE,
        SMOOTH_MODE
    }

    /**
     * Keep stops code shrinking from removing or renaming the enum, so its constant names stay as
     * written.
     */
    @Keep
    public enum TouchMode {
        UNDEFINED_MODE,
        GESTURE_MODE,
        TRACKPAD_MODE,
        VIEWER_MODE;

        /**
         * Maps 1 to GESTURE_MODE and 2 to TRACKPAD_MODE. Any other value, including 0 and 3,
         * returns null. UNDEFINED_MODE and VIEWER_MODE are never produced here, so callers must
         * check for null.
         */
        public static TouchMode get(int value) {
            switch (value) {
                case 1:
                    return GESTURE_MODE;
                case 2:
                    return TRACKPAD_MODE;
            }
            return null;
        }

        /**
         * An overload that takes a Context, not an override of Object.toString. It looks up a
         * localized label for gesture and trackpad modes and returns an empty string for
         * UNDEFINED_MODE and VIEWER_MODE.
         */
        public String toString(Context ctx) {
            String label = "";
            switch (this) {
                case GESTURE_MODE:
                    label = ctx.getString(R.string.stream_gesture_mode_name);
                    break;
                case TRACKPAD_MODE:
                    label = ctx.getString(R.string.stream_trackpad_mode_name);
                    break;
            }
            return label;
        }
    }

}
