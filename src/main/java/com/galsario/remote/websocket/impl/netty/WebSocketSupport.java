package com.galsario.remote.websocket.impl.netty;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.UnresolvedAddressException;

import javax.net.ssl.SSLException;

import io.netty.channel.ConnectTimeoutException;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;

/**
 * The events a websocket connection reports and the error codes they carry.
 */
public final class WebSocketSupport {
    /** The connect failed or an error not listed below. */
    public static final int ERROR_FAILED = 10;
    /** The gateway refused the upgrade, or TLS failed. */
    public static final int ERROR_HANDSHAKE = 11;
    /** The handshake did not finish in time (the handlers write it out as 12). */
    public static final int ERROR_HANDSHAKE_TIMEOUT = 12;
    /** The peer closed or the connection was lost (the handlers write it out as 13). */
    public static final int ERROR_CONNECTION_LOST = 13;

    private WebSocketSupport() {
    }

    public interface WebSocketEventListener {
        /** The transport connect finished; the handshake follows. */
        void onConnected();

        /** The handshake finished; the connection can send. */
        void onOpen(WebSocketConnection connection);

        void onError(int error);

        void onMessage(String message);

        void onPong();

        void onPing();
    }

    /**
     * A handshake that did not finish in time.
     */
    public static class WebSocketTimeoutException extends IOException {
        public WebSocketTimeoutException(String message) {
            super(message);
        }
    }

    public static int toErrorCode(Throwable t) {
        if (t instanceof WebSocketTimeoutException) {
            return ERROR_HANDSHAKE_TIMEOUT;
        }
        if (t instanceof WebSocketHandshakeException || t instanceof SSLException) {
            return ERROR_HANDSHAKE;
        }
        if (t instanceof ConnectException || t instanceof ConnectTimeoutException
                || t instanceof UnknownHostException || t instanceof UnresolvedAddressException) {
            return ERROR_FAILED;
        }
        // A closed channel, a reset or any other I/O failure on an open connection
        if (t instanceof ClosedChannelException || t instanceof IOException) {
            return ERROR_CONNECTION_LOST;
        }
        return ERROR_FAILED;
    }
}
