/*
 * Reports a finished client session to the cloud as a POST to srs_session. The private constructor
 * leaves Builder as the only way to make one. Builder creates the request with the device UUID
 * already in the body. Each setter appends one body parameter and returns the Builder for
 * chaining, and build() hands back that same request object. A setter that is never called adds
 * nothing, so its key is absent from the body.
 */
package com.galsario.fulong.api.srs;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.executor.FulongExecutor;

/**
 * The report of a session the client opened (POST srs_session): the session's request id, the
 * client and server, the category, how it ended, the video quality and the connection type.
 */
public class SrsRequestBuilder extends FulongAPI {
    public enum Status {
        SUCCESS,
        FAILURE
    }

    private SrsRequestBuilder(FulongContext session) {
        super(session);
        setPath("srs_session");
        addBodyParam("dev_uuid", session.getDevUuid());
    }

    @Override
    public int getCode() {
        return 6;
    }

    @Override
    public String getActionName() {
        return "srs_session";
    }

    @Override
    public FulongExecutor.Method getHttpMethod() {
        return FulongExecutor.Method.POST;
    }

    public static class Builder {
        /**
         * The one request every setter writes into; build() returns it without copying, so a
         * setter called after build() still changes it.
         */
        private final SrsRequestBuilder request;

        public Builder(FulongContext session) {
            request = new SrsRequestBuilder(session);
        }

        public Builder setRequestId(String requestId) {
            request.addBodyParam("request_id", requestId);
            return this;
        }

        public Builder setClientId(String clientId) {
            request.addBodyParam("client_id", clientId);
            return this;
        }

        public Builder setServerId(String serverId) {
            request.addBodyParam("server_id", serverId);
            return this;
        }

        public Builder setCategory(String category) {
            request.addBodyParam("category", category);
            return this;
        }

        /**
         * The enum name is lowercased with a fixed locale, so FAILURE is sent as "failure"
         * whatever the device language.
         */
        public Builder setStatus(Status status) {
            request.addBodyParam("status", status.name().toLowerCase(java.util.Locale.US));
            return this;
        }

        public Builder setVideoQuality(String videoQuality) {
            request.addBodyParam("video_quality", videoQuality);
            return this;
        }

        public Builder setConnectionType(String connectionType) {
            request.addBodyParam("connection_type", connectionType);
            return this;
        }

        public FulongRequest build() {
            return request;
        }
    }
}
