/*
 * Loads the comma-separated "codes" and "origins" lists from whitelist.properties, next to this
 * class, into two sets when the class is first used. The checks match whole entries exactly and
 * are case-sensitive, and entries are not trimmed, so "a, b" stores " b".
 */
package com.galsario.remote.rmm;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The sign-in codes and link origins this build accepts, read from whitelist.properties.
 */
public final class RmmWhitelist {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    private static final Set<String> CODES = new HashSet<>();
    private static final Set<String> ORIGINS = new HashSet<>();

    static {
        Properties list = new Properties();
        try (InputStream in = RmmWhitelist.class.getResourceAsStream("whitelist.properties")) {
            list.load(in);
        } catch (IOException | NullPointerException e) {
            LOG.error("whitelist not readable:\n", e);
        }
        CODES.addAll(Arrays.asList(list.getProperty("codes", "").split(",")));
        ORIGINS.addAll(Arrays.asList(list.getProperty("origins", "").split(",")));
        // Splitting an empty or doubled-comma list yields "" entries; removing them stops an empty
        // code or origin from matching.
        CODES.remove("");
        ORIGINS.remove("");
    }

    private RmmWhitelist() {
    }

    public static boolean contains(String code) {
        return code != null && CODES.contains(code);
    }

    public static boolean isAllowed(String origin) {
        return origin != null && ORIGINS.contains(origin);
    }
}
