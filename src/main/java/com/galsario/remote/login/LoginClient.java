package com.galsario.remote.login;

import com.galsario.fulong.Capability;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.remote.AccountItem;
import com.galsario.remote.lookup.FqdnBean;

/**
 * The app's sign-in state: the result of the last sign-in, the account, and the listeners that hear
 * about password requests, auth failures and infrastructure generation changes.
 */
public interface LoginClient {

    enum LoginState {
        INIT,
        OFFLINE,
        LOGGED
    }

    /**
     * Hears a message for the user, with whether the stored password must be dropped.
     */
    interface Listener {
        void notifyPassword(String message, boolean clearPwd);
    }

    interface AccountListener {
        void onAccountUpdated(AccountItem account);
    }

    interface AuthFailedListener {
        void onAuthFailed(String error);
    }

    interface InfraGenListener {
        void onInfraGen(int infraGen);
    }

    /**
     * Takes a successful sign-in's result as the current login.
     */
    void setLoginResult(LoginResult loginResult);

    /**
     * Drops the current login's data, sending nothing to the cloud.
     */
    void clear();

    void logout();

    void loginOffline(LoginArgument requestArg);

    boolean isLoggedIn();

    boolean isOffline();

    LoginArgument getLoginArgument();

    AccountItem getAccount();

    String getUserName();

    FulongVerifyJson.FulongUserJson getUser();

    FqdnBean getFqdnBean();

    String getContextKey();

    Capability getSrsCapability();

    Capability getSrcCapability();

    void setLoginConfig(LoginConfig loginConfig);

    /**
     * Points the cloud client at the development backend (true) or back at the looked-up one.
     */
    void setDevelopmentEnabled(Boolean enabled);

    void setAccountListener(AccountListener listener);

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void notifyPassword(String message, boolean clearPwd);

    void addAuthFailedCallback(AuthFailedListener listener);

    void removeAuthFailedCallback(AuthFailedListener listener);

    void onAuthFailed(String error);

    void addInfraGenCallback(InfraGenListener listener);

    void removeInfraGenCallback(InfraGenListener listener);

    void onInfraGen(int infraGen);

    void setInfraGenBase(int infraGenBase);

    void setInfraGen(int infraGen);

    int getInfraGen(String host);

    /**
     * Whether a sign-in has started and not yet given its result.
     */
    boolean isLoggingIn();

    /**
     * The cloud ended this sign-in (forced log-off, or its token was refused): the login is dropped
     * and the auth-failed listeners are told, with dest, the address to sign in at (may be null).
     * isAtok is true when the session token was refused.
     */
    void relogin(String dest, boolean isAtok);
}
