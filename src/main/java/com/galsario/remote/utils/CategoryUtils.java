package com.galsario.remote.utils;

/**
 * What a server category (how the computer was reached) means. 0 and 4 name the user's own
 * computers by uid; 3 and 32 are shared with a SPID; 9 is an RMM link, 10 an SOS code, 8 a
 * session code; 34/35 target a computer by uid through a relay; 42 an RDS session. All but the
 * uid categories name the computer by a hostname token.
 */
public final class CategoryUtils {
    private CategoryUtils() {
    }

    public static boolean isMacCategory(int category) {
        return category == 0 || category == 4;
    }

    public static boolean isRmm(int category) {
        return category == 9;
    }

    /** Categories whose auth key is built from the token and the cloud's credential. */
    public static boolean isShare(int category) {
        switch (category) {
            case 3:
            case 8:
            case 10:
            case 32:
                return true;
            default:
                return category >= 20 && category <= 30;
        }
    }

    /** The computer is named by a hostname token, not by its uid. */
    public static boolean isSharedCategory(int category) {
        return !isMacCategory(category) && !isRelay(category) && category != 42;
    }

    /** Connector ids are made from the hostname token instead of the uid. */
    public static boolean isOverrideCategory(int category) {
        return isSharedCategory(category);
    }

    public static boolean isRelay(int category) {
        return category == 34 || category == 35;
    }

    public static boolean isRmmLink(int category) {
        return category == 9;
    }

    public static boolean isSosCode(int category) {
        return category == 10;
    }

    public static boolean isSessionCode(int category) {
        return category == 8;
    }

    /** A computer reached for one session only, through a code or link (8, 9, 10). */
    public static boolean isPrivate(int category) {
        return isRmmLink(category) || isSosCode(category) || isSessionCode(category);
    }

    /** The SPID to probe with is kept in the bean's note. */
    public static boolean isNoteSpid(int category) {
        return category == 3 || category == 32;
    }
}
