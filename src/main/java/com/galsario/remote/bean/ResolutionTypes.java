/*
 * Lists display resolutions, each pairing a lookup label with a pixel width and height. Two
 * lookups turn a stored label or a numeric code string back into a constant, and both return null
 * when nothing matches.
 */
package com.galsario.remote.bean;

import android.text.TextUtils;

import androidx.annotation.Nullable;

public class ResolutionTypes {
    public static enum Resolution {
        RESOLUTION_800_600("800_600", 800, 600),
        RESOLUTION_1024_600("1024_600", 1024, 600),
        RESOLUTION_1024_768("1024_768", 1024, 768),
        RESOLUTION_1280_720("1280_720", 1280, 720),
        RESOLUTION_1280_768("1280_768", 1280, 768),
        RESOLUTION_1280_800("1280_800", 1280, 800),
        RESOLUTION_1366_768("1366_768", 1366, 768),
        RESOLUTION_1600_900("1600_900", 1600, 900),
        RESOLUTION_1920_1080("1920_1080", 1920, 1080),
        /**
         * The two native entries carry 0 for width and height, so their size is not fixed in this
         * table.
         */
        RESOLUTION_SERVER_NATIVE("server_native", 0, 0),
        RESOLUTION_CLIENT_NATIVE("client_native", 0, 0);
        public String label;
        public int width;
        public int height;

        Resolution(String label, int width, int height) {
            this.label = label;
            this.width = width;
            this.height = height;
        }

        /**
         * Scans every constant and compares labels ignoring case, so "SERVER_NATIVE" yields
         * RESOLUTION_SERVER_NATIVE; null, empty or unmatched input yields null.
         */
        static public Resolution fromLabel(@Nullable String label) {
            if (TextUtils.isEmpty(label)) return null;
            for (Resolution resolution : Resolution.values()) {
                if (resolution.label.equalsIgnoreCase(label)) return resolution;
            }
            return null;
        }

        /**
         * Only the four codes "0" to "3" are recognised, mapping in order to 800x600, 1024x768,
         * server native and client native; any other string, such as "4" or " 0", yields null.
         */
        static public Resolution fromCode(@Nullable String code) {
            if (TextUtils.isEmpty(code)) return null;

            if ("0".equals(code)) {
                return RESOLUTION_800_600;
            } else if ("1".equals(code)) {
                return RESOLUTION_1024_768;
            } else if ("2".equals(code)) {
                return RESOLUTION_SERVER_NATIVE;
            } else if ("3".equals(code)) {
                return RESOLUTION_CLIENT_NATIVE;
            }

            return null;
        }
    }
}
