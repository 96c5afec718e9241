package com.galsario.fulong.security;

import com.google.common.io.BaseEncoding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.utils.StringUtils;

/**
 * Utility class for HTTP Basic Authentication.
 */
public final class BasicAuth {

    private final static Logger log = LoggerFactory.getLogger("ST-Fulong");

    private BasicAuth() {

    }

    /**
     * Combines username and password as {@code "name:password"} and encodes
     * it with base64. Returns null when the username is empty.
     */
    public static String basicCredentials(String username, String password) {
        String base64EncodedUserPwd = null;

        if (!StringUtils.isEmpty(username)) {
            String userPwd = username + ":" + (password == null ? "" : password );
            try {
                base64EncodedUserPwd = BaseEncoding.base64().encode(userPwd.getBytes());
            } catch (Exception e) {
                log.error("base64UserPwd exception:\n", e);
            }

            log.trace("usernameAndPassword:{}:***", username);
        }

        log.trace("username:{}, password:***, encode:***",
                username);
        return base64EncodedUserPwd;
    }

    /**
     * Uses {@link #basicCredentials(String, String)} then prepend with
     * "Basic".
     */
    public static String basicAuthHeader(String username, String password) {
        String credentials = basicCredentials(username, password);
        return credentials == null ? null : "Basic " + credentials;
    }
}
