package com.galsario.remote.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.Charset;

public class StringUtils {
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    public static int compareNullSafe(@Nullable String lhs, @Nullable String rhs) {
        if (ObjectUtils.isEqual(lhs, rhs)) {
            return 0;
        }

        if (lhs == null) {
            return -1;
        }

        if (rhs == null) {
            return 1;
        }

        // Nulls sort first. Other strings compare ignoring case, and strings that differ only by
        // case give -1 here, never 0.
        return rhs.compareToIgnoreCase(lhs) >= 0 ? -1 : 1;
    }

    public static boolean isEmpty(@Nullable CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    @NonNull
    public static String nullToEmpty(@Nullable String s) {
        return s == null ? "" : s;
    }

    /**
     * Strips trimChar from both ends. Returns s itself when nothing is trimmed, and "" when s is
     * made only of trimChar.
     */
    public static String trimChar(String s, char trimChar) {
        if (s == null) {
            return null;
        }

        int len = s.length();
        int st = 0;
        int off = 0;

        while ((st < len) && (s.charAt(st + off) == trimChar))
            st++;
        while ((st < len) && (s.charAt((len - 1) + off) == trimChar))
            len--;

        // if needed nothing to replace and the instance can be reused directly
        if (st <= 0 && len >= s.length()) {
            return s;
        }
        return s.substring(st, len);
    }

    /**
     * A server address as the cloud client takes it: trimmed, with "https://" put in front when
     * it names no scheme. Null stays null.
     */
    public static String normalize(@Nullable String address) {
        if (address == null) {
            return null;
        }
        String trimmed = address.trim();
        return trimmed.contains("://") ? trimmed : "https://" + trimmed;
    }
}
