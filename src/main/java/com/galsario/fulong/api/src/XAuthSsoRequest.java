/*
 * Defines a POST on user/xauth that needs no authentication and sends method=sso, the email and
 * the device UUID in the body, reading the reply as FulongXAuthJson. The Builder fixes every value
 * in its constructor, so build only hands back the one instance.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongXAuthJson;

import java.lang.reflect.Type;

public class XAuthSsoRequest extends FulongAPI {
    @Override
    public int getCode() {
        return 71;
    }

    @Override
    public Type getResponseType() {
        return FulongXAuthJson.class;
    }

    @Override
    public String getActionName() {
        return "xauth";
    }

    @Override
    public boolean isAuthRequired() {
        return false;
    }

    @Override
    public FulongExecutor.Method getHttpMethod() {
        return FulongExecutor.Method.POST;
    }

    private XAuthSsoRequest(FulongContext session) {
        super(session);
        setPath("user/xauth");
    }

    @SuppressWarnings("unused")
    public static class Builder {
        private XAuthSsoRequest request;

        /**
         * Only the email comes from the caller, passed without a null check; method is fixed to
         * sso and the device UUID comes from the context.
         */
        public Builder(FulongContext session, String email) {
            request = new XAuthSsoRequest(session);
            request.addBodyParam("method", "sso");
            request.addBodyParam("email", email);
            request.addBodyParam("dev_uuid", session.getDevUuid());
        }

        public XAuthSsoRequest build() {
            return request;
        }
    }
}
