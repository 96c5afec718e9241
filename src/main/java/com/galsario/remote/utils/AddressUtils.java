package com.galsario.remote.utils;

import java.util.Locale;

/**
 * Writing of network addresses.
 */
public final class AddressUtils {
    private AddressUtils() {
    }

    /**
     * A MAC address as colon-separated upper-case hex pairs ("001a2b3c4d5e" or "00-1A-2B-3C-4D-5E"
     * gives "00:1A:2B:3C:4D:5E"); text that is not 12 hex digits comes back as given.
     */
    public static String formatMac(String mac) {
        if (mac == null) {
            return null;
        }
        final String hex = mac.replaceAll("[:\\-. ]", "");
        if (!hex.matches("[0-9a-fA-F]{12}")) {
            return mac;
        }
        final StringBuilder out = new StringBuilder(17);
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                out.append(':');
            }
            out.append(hex, i, i + 2);
        }
        return out.toString().toUpperCase(Locale.US);
    }
}
