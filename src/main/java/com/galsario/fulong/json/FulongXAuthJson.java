package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

/**
 * The start of an SSO cross-authentication (POST user/xauth): the id the result and revoke calls
 * name it by.
 */
public class FulongXAuthJson {
    @SerializedName("xauth_session_id")
    private String xauthSessionId;

    public String getXauthSessionId() {
        return xauthSessionId;
    }
}
