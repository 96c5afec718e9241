package com.galsario.remote.session.builder;

/**
 * Names of the session types sent to the cloud and the relay: 0 desktop, 2 chat, 3 file transfer,
 * 4 cmpt (the same numbering as ClientService's background timeouts).
 */
public final class SessionTypeNames {
    private SessionTypeNames() {
    }

    public static String nameOf(int sessionType) {
        switch (sessionType) {
            case 2:
                return "chat";
            case 3:
                return "file_transfer";
            case 4:
                return "cmpt";
            default:
                return "desktop";
        }
    }
}
