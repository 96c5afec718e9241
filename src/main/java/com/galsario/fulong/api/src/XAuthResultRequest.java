/*
 * Defines a request on user/xauth, read as FulongXAuthResultJson, that needs no authentication and
 * identifies the xauth session by email, device UUID and session ID in the query. It keeps the
 * base class's HTTP method, while RevokeXAuthRequest uses DELETE and XAuthSsoRequest POST on the
 * same path.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.json.FulongXAuthResultJson;

import java.lang.reflect.Type;

public class XAuthResultRequest extends FulongAPI {
    @Override
    public int getCode() {
        return 72;
    }

    @Override
    public Type getResponseType() {
        return FulongXAuthResultJson.class;
    }

    @Override
    public String getActionName() {
        return "xauth_result";
    }

    @Override
    public boolean isAuthRequired() {
        return false;
    }

    private XAuthResultRequest(FulongContext session) {
        super(session);
        setPath("user/xauth");
    }

    @SuppressWarnings("unused")
    public static class Builder {
        private XAuthResultRequest request;

        /**
         * Adds all three query parameters at construction with no null checks; build returns that
         * one instance.
         */
        public Builder(FulongContext session, String email, String xauthSessionId) {
            request = new XAuthResultRequest(session);
            request.addQueryParam("email", email);
            request.addQueryParam("dev_uuid", session.getDevUuid());
            request.addQueryParam("xauth_session_id", xauthSessionId);
        }

        public XAuthResultRequest build() {
            return request;
        }
    }
}
