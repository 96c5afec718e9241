package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

/**
 * The token that authorizes the support session log calls (GET
 * teams/{t}/service_desk/support_sessions/{ss}/log_token).
 */
public class FulongSSLogTokenJson {
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
