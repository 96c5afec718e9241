/*
 * Signs the device out with a DELETE to user/verify, the same path the sign-in POSTs to; the
 * device UUID goes as a query parameter, and no body parameters are added.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.executor.FulongExecutor;

/**
 * Ends the session the sign-in opened: DELETE user/verify with the session token.
 */
public class SignOutRequest extends FulongAPI {
    public SignOutRequest(FulongContext session) {
        super(session);
        setPath("user/verify");
        addQueryParam("dev_uuid", session.getDevUuid());
    }

    @Override
    public int getCode() {
        return 74;
    }

    @Override
    public String getActionName() {
        return "sign_out";
    }

    @Override
    public FulongExecutor.Method getHttpMethod() {
        return FulongExecutor.Method.DELETE;
    }
}
