/*
 * Callback contract for a remote session's lifecycle and data: connecting, connected, frames,
 * session info, input and timeouts. It also defines numeric event codes and the payload classes
 * passed to those callbacks.
 */
package com.galsario.remote.rmm.session;

import androidx.annotation.NonNull;

import com.galsario.remote.rmm.dialog.ProxyAuthorizationDialog;

public interface SessionListener {
    /**
     * The codes fall into groups. 100 to 105 line up with the callbacks below, 110 to 112 are
     * timeout, retry and close, and 120 is error.
     */
    int EVENT_CONNECTING = 100;
    int EVENT_CONNECTED = 101;
    int EVENT_DIALOG = 102;
    int EVENT_FRAME = 103;
    int EVENT_SESSION_INFO = 104;
    int EVENT_INPUT = 105;
    int EVENT_TIMEOUT = 110;
    int EVENT_RETRY = 111;
    int EVENT_CLOSE = 112;
    int EVENT_ERROR = 120;

    void onConnecting();
    void onConnected();
    ProxyAuthorizationDialog.ResultListener getErrorDialog();

    void onFrame(@NonNull final FrameData data);
    void onSessionInfo(@NonNull final SessionInfo info);
    void onInput(@NonNull final InputData data);

    void onTimeout(long timeoutMs);


    /**
     * Classes declared inside an interface are implicitly public and static, so these can be
     * created without a listener instance.
     */
    public class FrameData {
        public final long timestamp;
        /**
         * The array is stored as passed; it is not copied.
         */
        public final byte[] payload;
        /**
         * A boxed Boolean, so it can be null as well as true or false.
         */
        public final Boolean keyFrame;

        public FrameData(long timestamp, byte[] payload, Boolean keyFrame) {
            this.timestamp = timestamp;
            this.payload = payload;

            this.keyFrame = keyFrame;
        }
    }

    public class SessionInfo {
        public final String title;
        public final String message;
        public final String detail;

        public final long durationMs;
        public final Boolean cancelable;

        public SessionInfo(String title, String message, String detail, long durationMs, Boolean cancelable) {
            this.title = title;
            this.message = message;
            this.detail = detail;

            this.durationMs = durationMs;
            this.cancelable = cancelable;
        }
    }

    public class InputData {
        public final long timestamp;
        public final byte[] payload;
        public final Boolean pressed;

        public InputData(long timestamp, byte[] payload, Boolean pressed) {
            this.timestamp = timestamp;
            this.payload = payload;
            this.pressed = pressed;
        }
    }
}
