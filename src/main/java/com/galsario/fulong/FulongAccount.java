package com.galsario.fulong;

/**
 * The name most callers use for a FulongContext; tasks hand it to requests that take the context.
 */
public class FulongAccount extends FulongContext {
    private com.galsario.fulong.auth.AuthClient authClient;

    FulongAccount(Builder builder) {
        super(builder);
    }

    /**
     * The authorization of this account's sign-in; one per account.
     */
    public synchronized com.galsario.fulong.auth.AuthClient getAuthClient() {
        if (authClient == null) {
            authClient = new com.galsario.fulong.auth.AuthClient(this);
        }
        return authClient;
    }

    /**
     * The User-Agent the platform's HTTP client sends.
     */
    public String getUserAgent() {
        return System.getProperty("http.agent");
    }
}
