/*
 * Defines a PUT to policy_src whose body is a whole FulongPolicySRCJson object serialized through
 * the shared Gson instance and sent with a UTF-8 JSON content type. The reply is read back into
 * the same JSON type, and the Builder takes the object in its constructor so there is nothing left
 * to set afterwards.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.GsonHolder;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongPolicySRCJson;

import java.lang.reflect.Type;

public class PolicySrcRequest extends FulongAPI {
    @Override
    public int getCode() {
        return 62;
    }

    @Override
    public Type getResponseType() {
        return FulongPolicySRCJson.class;
    }

    @Override
    public String getActionName() {
        return "policy_src";
    }

    @Override
    public String getContentType() {
        // Matches the body set in the Builder, which is a single JSON document rather than
        // separate form parameters.
        return "application/json;charset=utf-8";
    }

    @Override
    public FulongExecutor.Method getHttpMethod() {
        return FulongExecutor.Method.PUT;
    }

    private PolicySrcRequest(FulongContext session) {
        super(session);
        setPath("policy_src");
    }

    @SuppressWarnings("unused")
    public static class Builder {
        private PolicySrcRequest request;

        public Builder(FulongContext session, FulongPolicySRCJson json) {
            request = new PolicySrcRequest(session);
            // Serializes once at construction, so changes made to json afterwards do not reach the
            // request body.
            request.setBody(GsonHolder.getGson().toJson(json));
        }

        /**
         * Returns the single instance made in the constructor.
         */
        public PolicySrcRequest build() {
            return request;
        }
    }
}
