package com.galsario.remote.login;

/**
 * Signs in to the cloud and reports the outcome as a LoginResult.
 */
public interface LoginRepository {

    interface Callback {
        void onResult(LoginResult result);
    }

    void login(LoginArgument argument, Callback callback);

    /**
     * Signs in again as the last login did, with this token as its auth code.
     */
    void loginWithToken(String token, boolean hint);

    void cancel();

    void cancelLogin();

    /**
     * Runs the last login again.
     */
    void refresh();

    void verify();
}
