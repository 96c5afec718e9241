/*
 * Defines a DELETE on user/xauth that needs no authentication and identifies the xauth session by
 * email, device UUID and session ID in the query string. XAuthResultRequest and XAuthSsoRequest
 * share this path but differ in method, response type and parameters.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.executor.FulongExecutor;

public class RevokeXAuthRequest extends FulongAPI {
    @Override
    public int getCode() {
        return 73;
    }

    @Override
    public String getActionName() {
        return "revoke_xauth";
    }

    @Override
    public boolean isAuthRequired() {
        return false;
    }

    @Override
    public FulongExecutor.Method getHttpMethod() {
        return FulongExecutor.Method.DELETE;
    }

    /**
     * Private, so requests come only from the Builder with all three query parameters already
     * added.
     */
    private RevokeXAuthRequest(FulongContext session) {
        super(session);
        setPath("user/xauth");
    }

    @SuppressWarnings("unused")
    public static class Builder {
        private RevokeXAuthRequest request;

        /**
         * Takes every value at construction, so the builder has no setters; none of the arguments
         * is checked for null.
         */
        public Builder(FulongContext session, String email, String xauthSessionId) {
            request = new RevokeXAuthRequest(session);
            request.addQueryParam("email", email);
            request.addQueryParam("dev_uuid", session.getDevUuid());
            request.addQueryParam("xauth_session_id", xauthSessionId);
        }

        /**
         * Returns the one instance made in the constructor.
         */
        public RevokeXAuthRequest build() {
            return request;
        }
    }
}
