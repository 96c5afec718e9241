/*
 * Immutable value describing the outcome of one connect attempt: a session id, the server and
 * config it ran with, and either a pause reason, an error code with message, or a device id. Each
 * static factory fills a private Builder with only the fields for its case, then builds through
 * the private constructor, which rejects a missing server or config. Fields a factory does not set
 * keep the Builder defaults: 0 for errorCode and sessionId, NONE for reason, and null for the
 * strings.
 */
package com.galsario.remote.session.connector.mvvm.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ConnectResult {
    /**
     * Source retention only, so nothing checks that a value tagged with it is one of the REASON_
     * constants below; in this class it tags only the Builder's reason field.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReasonCode {}

    // Reasons a connection is paused and waits for user action
    public static final int NONE = 0;
    public static final int REASON_EMPTY_PASSWORD = 1;
    public static final int REASON_NEED_OSC = 2;
    public static final int REASON_NEED_REFRESH = 3;
    public static final int REASON_INVALID_TOKEN = 4;
    public static final int REASON_NOT_ALLOWED = 5;
    public static final int REASON_FORBIDDEN_TOKEN = 6;
    public static final int REASON_AUTH_FAILED_18 = 7;
    public static final int REASON_AUTH_FAILED_20 = 8;
    public static final int REASON_AUTH_FAILED_16 = 9;
    public static final int REASON_PERFORMANCE_PACK = 10;
    public static final int REASON_PASSIVE_RDP = 11;
    public static final int REASON_OSC_EXPIRED = 12;
    public static final int REASON_OSC_INVALID = 13;
    public static final int REASON_ACCOUNT_LOCKED = 14;
    public static final int REASON_NO_AS_ADMIN = 15;

    /**
     * The CODE_ values and the codes grouped by hundreds below all go into errorCode. CODE_NONE
     * and NONE are both 0, which is also the Builder default, so a result with neither an error
     * nor a pause reads 0 in both fields.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CODE {}
    public static final int CODE_NONE = 0;
    public static final int CODE_CONNECTING = 1;
    public static final int CODE_AUTH_FAILED_1 = 2;
    public static final int CODE_AUTH_FAILED_2 = 3;
    public static final int CODE_AUTH_FAILED_9 = 4;
    public static final int CODE_AUTH_FAILED_10 = 5;
    public static final int CODE_AUTH_FAILED_OTHER = 6;
    public static final int CODE_PERFORMANCE_PACK_INCOMPATIBLE = 7;

    /**
     * These are grouped by hundreds, so none of them overlap the 0 to 7 CODE_ range and errorCode
     * can hold a value from either set without ambiguity.
     */
    public static final int ERROR_NEED_REFRESH = 100;
    public static final int ERROR_INVALID_TOKEN = 101;
    public static final int ERROR_NOT_ALLOWED = 102;
    public static final int ERROR_RELAY_REQUIRED = 103;
    public static final int ERROR_AUTH_FAILED = 104;
    public static final int ERROR_CONCURRENT_BUSY = 105;
    public static final int ERROR_FORBIDDEN_TOKEN = 106;
    public static final int FEAT_STREAMER_NOT_SUPPORT = 200;
    public static final int FEAT_MAX_CONCURRENT = 201;
    public static final int PERMISSION_FILE_TRANSFER = 203;
    public static final int PERMISSION_CHAT = 204;
    public static final int PERMISSION_AR = 205;
    public static final int PERMISSION_SUPPORT_SESSION = 206;
    public static final int PROXY_ERROR = 300;
    public static final int UNKNOWN_ERROR = 400;
    public static final int BUSY = 401;

    /**
     * Stays 0 (CODE_NONE) unless the result was built by error or errorWithExtra.
     */
    public final int errorCode;
    /**
     * Both setError and setReason write this field, so it holds the error text for error results
     * and the pause text for paused results; the other factories leave it null.
     */
    public final @Nullable String message;

    /**
     * NONE in every result except those built by paused.
     */
    public final int reason;

    /**
     * Only finished sets this, so it is null in every other result.
     */
    public final @Nullable String deviceId;

    public final @NonNull ServerBean serverBean;
    public final @NonNull SessionConfig option;

    public final long sessionId;

    /**
     * Only errorWithExtra sets this; it is not annotated nullable, but it is null in every other
     * result.
     */
    public final String extra;

    public static ConnectResult stopped(long id, @NonNull ServerBean serverBean, @NonNull SessionConfig option) {
        return new Builder()
                .setSessionId(id)
                .setServerBean(serverBean)
                .setOption(option)
                .build();
    }

    public static ConnectResult error(long id, @NonNull ServerBean serverBean, @NonNull SessionConfig option, int errorCode, @Nullable String message) {
        return new Builder()
                .setSessionId(id)
                .setServerBean(serverBean)
                .setOption(option)
                .setError(errorCode, message)
                .build();
    }

    public static ConnectResult errorWithExtra(long id, @NonNull ServerBean serverBean, @NonNull SessionConfig option, int errorCode, @Nullable String message, @Nullable String extra) {
        return new Builder()
                .setSessionId(id)
                .setServerBean(serverBean)
                .setOption(option)
                .setError(errorCode, message)
                .setExtra(extra)
                .build();
    }

    /**
     * Builds exactly the same fields as stopped, so nothing inside ConnectResult itself records
     * whether the connect started or stopped.
     */
    public static ConnectResult started(long id, @NonNull ServerBean serverBean, @NonNull SessionConfig option) {
        return new Builder()
                .setSessionId(id)
                .setServerBean(serverBean)
                .setOption(option)
                .build();
    }

    public static ConnectResult finished(
            long id,
            @NonNull ServerBean serverBean,
            @NonNull SessionConfig option,
            String deviceId) {
        return new Builder()
                .setSessionId(id)
                .setServerBean(serverBean)
                .setOption(option)
                .setDeviceId(deviceId)
                .build();
    }

    /**
     * errorCode stays 0 here, so a reason other than NONE is what tells a pause apart from an
     * error.
     */
    public static ConnectResult paused(long id, @NonNull ServerBean serverBean, @NonNull SessionConfig option, int reason, @Nullable String message) {
        return new Builder()
                .setSessionId(id)
                .setServerBean(serverBean)
                .setOption(option)
                .setReason(reason, message)
                .build();
    }

    /**
     * Leaves out serverBean, option and extra, so a logged result shows only the codes, message,
     * device id and session id.
     */
    @Override
    public String toString() {
        return "ConnectResult{" +
                "error=" + errorCode +
                ", msg='" + message + '\'' +
                ", reason=" + reason +
                ", deviceId='" + deviceId + '\'' +
                ", id=" + sessionId +
                '}';
    }

    private ConnectResult(Builder builder) {
        errorCode = builder.errorCode;
        message = builder.message;
        reason = builder.reason;
        deviceId = builder.deviceId;
        serverBean = builder.serverBean;
        option = builder.option;
        sessionId = builder.sessionId;
        extra = builder.extra;

        if (serverBean == null) {
            throw new IllegalArgumentException("ServerBean should not be null");
        }
        if (option == null) {
            throw new IllegalArgumentException("SessionBuilderOption should not be null");
        }
    }

    /**
     * Private, so only the factories above can use it; each setter returns this so a factory can
     * chain its setters and finish with build().
     */
    private static class Builder {
        private int errorCode = 0;
        private String message;
        @ReasonCode
        private int reason = ConnectResult.NONE;
        private String deviceId;
        private long sessionId;
        private ServerBean serverBean;
        private SessionConfig option;
        private String extra;

        private ConnectResult build() {
            return new ConnectResult(this);
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * setError and setReason both write message, so if both were called the later text would
         * win; no factory calls both.
         */
        public Builder setError(int error, @Nullable String msg) {
            this.errorCode = error;
            this.message = msg;
            return this;
        }

        public Builder setSessionId(long sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setOption(SessionConfig option) {
            this.option = option;
            return this;
        }

        public Builder setReason(int reason, @Nullable String message) {
            this.reason = reason;
            this.message = message;
            return this;
        }

        public Builder setServerBean(ServerBean serverBean) {
            this.serverBean = serverBean;
            return this;
        }

        /**
         * Stores into extra, the field that only errorWithExtra fills.
         */
        public Builder setExtra(String bdUserToken) {
            this.extra = bdUserToken;
            return this;
        }
    }
}
