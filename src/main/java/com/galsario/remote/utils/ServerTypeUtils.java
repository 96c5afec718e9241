package com.galsario.remote.utils;

/**
 * What a server type (ServerBean.macServerType; 65535 = unknown) allows. Types 3 and 5 run the
 * streamer that is reached through the relay (and QUIC); the other known types take direct
 * connections.
 */
public final class ServerTypeUtils {
    public static final int TYPE_UNKNOWN = 0xFFFF;

    private ServerTypeUtils() {
    }

    public static boolean isRelayType(int serverType) {
        return serverType == 3 || serverType == 5;
    }

    public static boolean isDirectType(int serverType) {
        return serverType != TYPE_UNKNOWN && !isRelayType(serverType);
    }

    /**
     * Whether the remote keyboard can be locked: on the computers taking direct connections.
     */
    public static boolean supportsKeyboardLock(int serverType) {
        return isDirectType(serverType);
    }

    /**
     * Whether the remote screen can be blanked: on the computers taking direct connections.
     */
    public static boolean supportsBlankScreen(int serverType) {
        return isDirectType(serverType);
    }

    /**
     * Screen-sharing streamers (the relay types), whose session toolbar keeps a keyboard button.
     */
    public static boolean isSharedType(int serverType) {
        return isRelayType(serverType);
    }
}
