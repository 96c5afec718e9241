package com.galsario.remote.websocket.service;

import com.galsario.remote.websocket.message.WebSocketMessage;

/**
 * The websocket to the policy's gateway (policy web_socket.api_gateway). It stays connected from
 * start() to stop(), reconnecting after a loss, and pings every OPTION_PING_PONG ms.
 */
public interface WebSocketService {

    enum WebSocketOption {
        /** String: the gateway, "ws://" or "wss://" address, or a host (then wss) */
        OPTION_ADDRESS,
        /** Number, ms between pings; 0 sends none */
        OPTION_PING_PONG,
        /** Number, ms for the connect and for the handshake */
        OPTION_CONNECTION_TIMEOUT,
        /** Number, ms a ping waits for its pong */
        OPTION_READ_TIMEOUT,
        /** String, sent as the dev_uuid query parameter */
        OPTION_DEVICE_UUID,
        /** String, the Authorization header */
        OPTION_AUTHORIZATION,
        /** String, the User-Agent header */
        OPTION_USER_AGENT
    }

    interface NetworkCheck {
        boolean isAvailable();
    }

    /**
     * The gateway's commands (see WebSocketMessage), each under the name the service's code gives
     * it, and every text frame as onMessage. All run on the service's looper.
     */
    interface WebSocketCallback {
        /** "upload_log" */
        void onOpen();

        /** "update_notification": the seconds to wait before fetching */
        void onState(int state);

        /** A connection opened again after a loss or a failed connect. */
        void onReconnect();

        /** "force_log_off", with the "address" to sign in at */
        void onAddress(String address);

        /** "update_policy" */
        void onIdle();

        void onMessage(WebSocketMessage message);

        /** "status_interval" */
        void onInterval(long statusIntervalSec);
    }

    /**
     * onStatus hears 1 connecting, 2 open, 3 stopped, and the error codes (10 failed, 11 handshake
     * refused, 12 handshake timeout, 13 peer close or connection lost); onError hears the errors
     * and onTimeout a ping left without a pong for timeoutToMs.
     */
    interface WebSocketStatusListener {
        void onStatus(int status);

        void onError(WebSocketError error);

        void onTimeout(long timeoutToMs);
    }

    final class WebSocketError {
        public final int code;

        public WebSocketError(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return "WebSocketError{" + code + "}";
        }
    }

    void setOption(WebSocketOption option, Object value);

    void setNetworkCheck(NetworkCheck check);

    void addListeners(WebSocketCallback callback, WebSocketStatusListener listener);

    void removeListeners(WebSocketCallback callback, WebSocketStatusListener listener);

    void start();

    void stop();

    void send(String text);
}
