package com.galsario.fulong.json;

/**
 * Turns the sign-in answer's auth_method into the account's number for it.
 */
public final class AuthMethodMapper {
    public static final int PASSWORD = 0;
    public static final int SSO = 1;
    public static final int CODE = 2;

    private AuthMethodMapper() {
    }

    /**
     * Throws IllegalArgumentException for a method it does not know.
     */
    public static int map(String method) {
        switch (String.valueOf(method)) {
            case "password":
                return PASSWORD;
            case "sso":
                return SSO;
            case "code":
                return CODE;
            default:
                throw new IllegalArgumentException("unknown auth method " + method);
        }
    }
}
