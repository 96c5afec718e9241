package com.galsario.remote.utils;

import java.util.Locale;

/**
 * Locale names as the remote side expects them: language and country joined by '_' (e.g. "en_US").
 */
public final class LocaleUtils {
    private LocaleUtils() {
    }

    public static String getLocaleName(Locale locale) {
        if (locale == null) {
            return "";
        }
        final String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }
}
