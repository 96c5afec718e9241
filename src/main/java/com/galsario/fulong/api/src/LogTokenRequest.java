/*
 * Builds the request for a log upload token: a POST to logs/token whose body carries the account's
 * user name, a device value and the device UUID. The token in the answer's data is read into
 * LogTokenJson.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.executor.FulongExecutor;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

/**
 * Asks for a log upload token: POST logs/token with the account's user name and device. The
 * token authorizes the LogUploadApi call that follows.
 */
public class LogTokenRequest extends FulongAPI {

    /**
     * Gson fills token from the "token" key of the answer's data object; it stays null if that key
     * is missing.
     */
    public static class LogTokenJson {
        @SerializedName("token")
        private String token;

        public String getToken() {
            return token;
        }
    }

    public LogTokenRequest(FulongContext session) {
        super(session);
        setPath("logs/token");
        addBodyParam("username", session.getUserName());
        addBodyParam("device", session.getPassword());
        addBodyParam("dev_uuid", session.getDevUuid());
    }

    @Override
    public String getActionName() {
        return "log_token";
    }

    @Override
    public Type getResponseType() {
        return LogTokenJson.class;
    }

    @Override
    public FulongExecutor.Method getHttpMethod() {
        return FulongExecutor.Method.POST;
    }

    /**
     * With false, FulongExecutor adds no Authorization header, and a 401 or 403 comes back as
     * REFUSED rather than AUTH_FAILED.
     */
    @Override
    public boolean isAuthRequired() {
        return false;
    }
}
