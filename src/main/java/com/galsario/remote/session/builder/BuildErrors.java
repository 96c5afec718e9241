package com.galsario.remote.session.builder;

import android.os.IInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ConnBenchmark;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;

import java.util.LinkedHashMap;

/**
 * One connector (session builder) as ClientService drives it, with its status, error and result
 * types. SessionBuilder implements it; ClientService keeps the running ones by id.
 */
public interface BuildErrors {

    enum BuilderStatus {
        INIT,
        STARTED,
        RESUME,
        PAUSE,
        READY,
        STOPPING,
        STOPPED,
        FINISH;

        /**
         * READY (session can be taken) and FINISH (session taken, builder done) are the successful
         * statuses.
         */
        public boolean isSuccess() {
            return this == READY || this == FINISH;
        }
    }

    /**
     * Why a build failed. trackingCode is the code sent with connection tracking; null means the
     * error is not tracked.
     */
    enum BuilderError {
        ERROR_NONE(null),
        ERROR_AUTH_FAILED(101),
        ERROR_AUTH_EMPTY_PWD(102),
        ERROR_AUTH_NEED_OSC(103),
        ERROR_AUTH_OSC_EXPIRED(104),
        ERROR_AUTH_OSC_INVALID(105),
        ERROR_AUTH_ACCOUNT_LOCKED(106),
        ERROR_AUTH_PASSIVE_RDP(107),
        ERROR_AUTH_PERFORMANCE_PACK_INCOMPATIBLE(108),
        ERROR_AUTH_NO_AS_ADMIN(109),
        ERROR_AUTH_PROXY(110),
        ERROR_PROXY_AUTH_FAILED(201),
        ERROR_PROXY_NEED_AUTH(202),
        ERROR_CONNECT_BUILDER_BUSY(301),
        ERROR_CONNECT_BUILDER_CANCEL(null),
        ERROR_CONNECT_BUILDER_EXCEPTION(303),
        ERROR_FULONG_AUTH_FAILED(401),
        ERROR_FULONG_NOT_ALLOWED(402),
        ERROR_FULONG_FORBIDDEN_TOKEN(403),
        ERROR_FULONG_INVALID_TOKEN(404),
        ERROR_FULONG_NEED_REFRESH(405),
        ERROR_FULONG_NEED_RELAY(406),
        ERROR_FULONG_TIMEOUT(407),
        ERROR_FULONG_CONCURRENT_SESSION_BUSY(408),
        ERROR_FULONG_UNKNOWN(409),
        ERROR_FEAT_STREAMER_NOT_SUPPORT(501),
        ERROR_FEAT_MAX_CONCURRENT(502),
        ERROR_FEAT_NO_ACCESS_PERMISSION_FILETRANSFER(503),
        ERROR_FEAT_NO_ACCESS_PERMISSION_CHAT(504),
        ERROR_FEAT_NO_ACCESS_PERMISSION_AR(505),
        ERROR_FEAT_NO_ACCESS_PERMISSION_SUPPORT_SESSION(506),
        ERROR_HANDSHAKE_FAILED(601),
        ERROR_SESSION_CONNECT_FAILED(602);

        @Nullable
        public final Integer trackingCode;

        BuilderError(@Nullable Integer trackingCode) {
            this.trackingCode = trackingCode;
        }
    }

    /**
     * The native core's verdict on a session's authentication, reported with onSessionStart.
     */
    enum AuthInfo {
        BUILDER_ERROR_NONE,
        BUILDER_ERROR_AUTH,
        BUILDER_ERROR_SOCKET_PROXY_AUTH_FAILED,
    }

    /**
     * The native failure behind a failed auth: the auth verdict and the socket and SSL error codes.
     */
    class ErrorDetail {
        public final AuthInfo authInfo;
        public final int socketErr;
        public final int sslErr;

        public ErrorDetail(AuthInfo authInfo, int socketErr, int sslErr) {
            this.authInfo = authInfo;
            this.socketErr = socketErr;
            this.sslErr = sslErr;
        }

        /**
         * "socket:ssl" codes for tracking, or null when neither is set.
         */
        @Nullable
        public String getExtraInfo() {
            if (socketErr == 0 && sslErr == 0) {
                return null;
            }
            return socketErr + ":" + sslErr;
        }
    }

    /**
     * Snapshot of a builder for its listeners. ack is the streamer's auth code, deviceId the source
     * uuid, extra the uuid of a session to disconnect for a concurrent session, mode the fps mode.
     */
    class BuilderResult {
        public final BuilderError error;
        public final String message;
        public final Integer ack;
        public final ServerBean serverBean;
        public final SessionConfig option;
        public final String deviceId;
        public final String extra;
        public final int mode;
        public final int retryCount;

        private BuilderResult(BuilderResultBuilder b) {
            error = b.error;
            message = b.message;
            ack = b.ack;
            serverBean = b.serverBean;
            option = b.option;
            deviceId = b.srcUuid;
            extra = b.disconnectTarget;
            mode = b.fps;
            retryCount = b.retryCount;
        }

        @Override
        public String toString() {
            return "BuilderResult{error=" + error + ", ack=" + ack + ", msg=" + message
                    + ", retry=" + retryCount + ", mode=" + mode + "}";
        }

        public static class BuilderResultBuilder {
            private BuilderError error;
            private String message;
            private Integer ack;
            private ServerBean serverBean;
            private SessionConfig option;
            private String srcUuid;
            private String disconnectTarget;
            private int fps;
            private int retryCount;

            public BuilderResultBuilder setSrcUuid(String srcUuid) {
                this.srcUuid = srcUuid;
                return this;
            }

            public BuilderResultBuilder setError(BuilderError error) {
                this.error = error;
                return this;
            }

            public BuilderResultBuilder setErrorMessage(String message) {
                this.message = message;
                return this;
            }

            public BuilderResultBuilder setAuthAck(Integer ack) {
                this.ack = ack;
                return this;
            }

            public BuilderResultBuilder setServerBean(ServerBean serverBean) {
                this.serverBean = serverBean;
                return this;
            }

            public BuilderResultBuilder setSessionConfig(SessionConfig option) {
                this.option = option;
                return this;
            }

            public BuilderResultBuilder setRetryCount(int retryCount) {
                this.retryCount = retryCount;
                return this;
            }

            public BuilderResultBuilder setFps(int fps) {
                this.fps = fps;
                return this;
            }

            public BuilderResultBuilder setDisconnectTarget(String disconnectTarget) {
                this.disconnectTarget = disconnectTarget;
                return this;
            }

            public BuilderResult build() {
                return new BuilderResult(this);
            }
        }
    }

    /**
     * Status changes and native progress events of the builders, as ClientService re-broadcasts
     * them.
     */
    interface BuilderListener extends IInterface {
        void onBuilderStatus(long id, BuilderStatus status, BuilderResult result);

        void onBuilderProgress(long id, int event, long value, ServerBean server, SessionConfig option);
    }

    long getId();

    int getType();

    @NonNull
    ServerBean getServerBean();

    @NonNull
    SessionConfig getSessionConfig();

    String getSrcUuid();

    BuilderStatus getStatus();

    BuilderResult buildResult();

    void start();

    void stop(boolean cancel);

    void retry();

    void resume();

    void pause();

    BaseSession getSession() throws InterruptedException;

    void updateSessionInfo(int state, @NonNull AuthInfo info, @NonNull ServerInfoBean serverInfo,
                           @Nullable ConnBenchmark benchmark);

    LinkedHashMap<Integer, Long> getExtraMap();

    Long getExtra(int key);

    void putExtra(int key, Long value);
}
