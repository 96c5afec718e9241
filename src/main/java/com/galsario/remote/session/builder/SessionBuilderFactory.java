package com.galsario.remote.session.builder;

/**
 * Gives the builder of the connector for a session type: 0 desktop, 3 file transfer.
 */
public final class SessionBuilderFactory {
    private SessionBuilderFactory() {
    }

    public static SessionBuilder.Builder get(int sessionType) throws IllegalArgumentException {
        switch (sessionType) {
            case 0:
                return new SessionBuilderDesktop.Builder();
            case 3:
                return new SessionBuilderFileTransfer.Builder();
            default:
                throw new IllegalArgumentException("Unsupported session type:" + sessionType);
        }
    }
}
