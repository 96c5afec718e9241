package com.galsario.remote.utils;

/**
 * What a server type (ServerBean.macServerType; 65535 = unknown) allows. Types 0, 1 and 2 are
 * Windows, Mac and Linux computers; types 3 and 5 run the streamer that is reached through the
 * relay (and QUIC). The other known types are direct types, whose session has no toolbar.
 */
public final class ServerTypeUtils {
    public static final int TYPE_UNKNOWN = 0xFFFF;

    private ServerTypeUtils() {
    }

    public static boolean isRelayType(int serverType) {
        return serverType == 3 || serverType == 5;
    }

    public static boolean isDirectType(int serverType) {
        return serverType > 2 && serverType != TYPE_UNKNOWN && !isRelayType(serverType);
    }

    /**
     * Whether the remote keyboard can be locked: on every known type but the relay streamers.
     */
    public static boolean supportsKeyboardLock(int serverType) {
        return serverType != TYPE_UNKNOWN && !isRelayType(serverType);
    }

    /**
     * Whether the remote screen can be blanked: on every known type but the relay streamers.
     */
    public static boolean supportsBlankScreen(int serverType) {
        return supportsKeyboardLock(serverType);
    }

    /**
     * Screen-sharing streamers (the relay types), whose session toolbar keeps a keyboard button.
     */
    public static boolean isSharedType(int serverType) {
        return isRelayType(serverType);
    }
}
