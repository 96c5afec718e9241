package com.galsario.fulong;

import java.util.Locale;

/**
 * The OS type number a server's OS name (as the cloud sends it) stands for, for servers that send
 * no type number of their own.
 */
public enum OsTypeMapper {
    WINDOWS(0),
    MAC(1),
    LINUX(2),
    /** The server type of an unknown computer (0xFFFF). */
    UNKNOWN(0xFFFF);

    public final int type;

    OsTypeMapper(int type) {
        this.type = type;
    }

    /**
     * Matches the start of the name, ignoring case ("windows 11", "mac", "macOS", "linux"); unknown or null
     * names give UNKNOWN.
     */
    public static OsTypeMapper fromOs(String os) {
        if (os == null) {
            return UNKNOWN;
        }
        final String name = os.trim().toLowerCase(Locale.US);
        if (name.startsWith("win")) {
            return WINDOWS;
        } else if (name.startsWith("mac") || name.startsWith("osx") || name.startsWith("os x")) {
            return MAC;
        } else if (name.startsWith("linux")) {
            return LINUX;
        }
        return UNKNOWN;
    }
}
