/*
 * Carries the sign-in answer as Gson fills it by field name; nothing is set after parsing. The
 * session token sits two levels down, at user.jwt_tokens.access_token, and each level is null when
 * its key is absent. The backend capability hex strings become Capability objects only when a
 * getter is called.
 */
package com.galsario.fulong.json;

import com.galsario.fulong.Capability;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The sign-in answer: the user with the session token, what the backend can do, and the
 * notifications to show.
 */
public class FulongVerifyJson {
    @SerializedName("user")
    private FulongUserJson user;

    @SerializedName("backend_info")
    private BackendInfo backendInfo;

    @SerializedName("notifications")
    private List<FulongNotificationJson> notifications;

    public FulongUserJson getUser() {
        return user;
    }

    public BackendInfo getBackendInfo() {
        return backendInfo;
    }

    public List<FulongNotificationJson> getNotifications() {
        return notifications;
    }

    public static class FulongUserJson {
        @SerializedName("auth_method")
        private String authMethod;

        @SerializedName("jwt_tokens")
        private JWTTokens jwtTokens;

        public String getAuthMethod() {
            return authMethod;
        }

        /**
         * Null when jwt_tokens is absent, so check it before asking for the access token.
         */
        public JWTTokens getJWTTokens() {
            return jwtTokens;
        }
    }

    public static class JWTTokens {
        @SerializedName("access_token")
        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }
    }

    /**
     * The capabilities come as hex strings, bit n for feature n.
     */
    public static class BackendInfo {
        @SerializedName("srs_capability")
        private String srsCapability;

        @SerializedName("src_capability")
        private String srcCapability;

        public Capability getSrsCapability() {
            return capability(srsCapability);
        }

        public Capability getSrcCapability() {
            return capability(srcCapability);
        }

        /**
         * Builds a fresh Capability on each call, even when the key was absent and hex is null;
         * FulongServerJson.getCapability returns null in that case instead.
         */
        private static Capability capability(String hex) {
            Capability capability = new Capability();
            capability.setVersion(hex);
            return capability;
        }
    }
}
