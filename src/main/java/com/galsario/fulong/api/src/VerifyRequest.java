package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongVerifyJson;

import java.lang.reflect.Type;

/**
 * Signs in: POST user/verify with the user name and the password (or an auth code) for this
 * device. The answer carries the session token the later requests send.
 */
public class VerifyRequest extends FulongAPI {
    public VerifyRequest(FulongContext session, String userName, String password, String authCode) {
        super(session);
        setPath("user/verify");
        addBodyParam("username", userName);
        addBodyParam("password", password);
        if (authCode != null) {
            addBodyParam("auth_code", authCode);
        }
        addBodyParam("dev_uuid", session.getDevUuid());
    }

    @Override
    public int getCode() {
        return 70;
    }

    @Override
    public String getActionName() {
        return "verify";
    }

    @Override
    public Type getResponseType() {
        return FulongVerifyJson.class;
    }

    @Override
    public FulongExecutor.Method getHttpMethod() {
        return FulongExecutor.Method.POST;
    }

    @Override
    public boolean isAuthRequired() {
        return false;
    }
}
