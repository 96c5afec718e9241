/*
 * Holds the state of the current sign-in and routes its events to listeners. setLoginResult stores
 * a finished sign-in: the FulongAccount context, the request and the verify data. It then applies
 * policy and features, reads team ids from the access token and moves the state to LOGGED, while
 * logout, clear and relogin drop that data again through clearLoginState. Password notices, auth
 * failures and infra-gen values go to registered listeners; if none exists yet, the latest value
 * is held for the first listener added. LoginConfig changes are pushed into the live context by an
 * observer, and infra-gen for a host comes from a per-user cache, the lookup manager or the
 * InfraGenTracker.
 */
package com.galsario.remote.login;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.util.Pair;

import com.galsario.fulong.Capability;
import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.json.AuthMethodMapper;
import com.galsario.fulong.json.FulongFeaturesJson;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.src.FulongSourceTask;
import com.galsario.remote.AccountItem;
import com.galsario.remote.TeamIds;
import com.galsario.remote.Notifications;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.fulong.FulongNotifier;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.lookup.Lookup;
import com.galsario.remote.lookup.Lookup.LookupSettings;
import com.galsario.remote.lookup.LookupClient;
import com.galsario.remote.lookup.LookupConfig;
import com.galsario.remote.lookup.LookupListener;
import com.galsario.remote.lookup.LookupManager;
import com.galsario.remote.lookup.LookupServer;
import com.galsario.remote.rmm.preference.RmmPreferences;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.utils.ChecksumUtils;
import com.galsario.remote.utils.json.GsonHolder;
import com.galsario.remote.ClientProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Layer that proxies getter/setter methods to pass around login object.
 * <pre>
 * Class that manage extra information object pass around :
 * i.e. authentication related, lookup related, client related
 *
 * Reference to flContext is updated here
 * </pre>
 */
public class LoginDataManager implements LoginClient, LookupClient, ClientProvider {
    private static final Logger log = LoggerFactory.getLogger("ST-LoginDataManager");

    private AccountListener accountListener;
    /**
     * Each callback list is created on its first add. While a list is still null, the matching
     * notify method stores its value as pending instead.
     */
    private List<Listener> passwordCallbacks;
    private List<AuthFailedListener> authFailedCallbacks;
    private List<InfraGenListener> infraGenCallbacks;
    /**
     * The live backend context. get() builds it lazily from loginConfig, setLoginResult replaces
     * it, and clearLoginState sets it to null.
     */
    private FulongAccount flContext;
    private LoginConfig loginConfig;

    private LookupManager lookupManager;
    private LookupSettings lookupSettings;

    // storage
    private LoginState state;
    /**
     * Each pending slot holds only the latest undelivered value: a second notify before any
     * listener is added overwrites the first.
     */
    private Pair<String, Boolean> pendingPassword = null;
    private String pendingAuthError = null;
    private Integer pendingInfraGen;
    /**
     * Base value from setInfraGenBase. It is used when neither a lookup server nor a tracked
     * lookup result supplies an infra-gen.
     */
    private int infraGen;
    /**
     * User name and infra-gen from setInfraGen. getInfraGen returns this value only for a host
     * equal to that user name.
     */
    private Pair<String, Integer> infraGenCache;
    private LoginArgument loginArgument;
    private FulongVerifyJson verifyJson;

    private final Context context;

    /**
     * Mirrors LoginConfig changes into an existing context; arg names the changed setting. With no
     * context yet nothing is done, since get() later builds one from the config as it then stands.
     */
    private final Observer loginOptionObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (arg == null) {
                return;
            }

            if (loginConfig == null) {
                return;
            }

            log.trace("fl-change:{}", arg);
            switch ((String) arg) {
                case "backend":
                    if (flContext != null) {
                        flContext.setBackend(loginConfig.getBackend());
                    }
                    break;
                case "uuid":
                    if (flContext != null) {
                        flContext.setUuid(loginConfig.getUuid());
                    }
                    break;
                case "ProxyAuth":
                    if (flContext != null) {
                        // The proxy credentials and the proxy address are both refreshed on this
                        // one key.
                        flContext.setProxyAuth(loginConfig.getProxyUser(), loginConfig.getProxyPassword());
                        flContext.setProxy(loginConfig.getProxy());
                    }
                    break;
            }
        }
    };

    /**
     * Registered by setLoginResult and removed by clearLoginState, so notifier codes are handled
     * only while signed in. Code 3 is forwarded to onAuthFailed; every other code is only logged.
     */
    private final Observer fulongObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (o == null) {
                return;
            }
            FulongNotifier notifier = (FulongNotifier) o;
            int code = notifier.getCode();
            String msg = notifier.getMessage();
            log.trace("code:{}, msg:{}", code, msg);
            switch (code) {
                case 3:
                    onAuthFailed(msg);
                    break;
            }
        }
    };

    private void applyFeatures(@NonNull LoginArgument requestArg, FulongFeaturesJson featuresJson) {
        log.trace("");
        // The user id is a hex checksum over server, user name and region, so the same user name
        // on another server or region gets a different id. Stored features are cleared before the
        // fetched JSON is applied.
        String userId = ChecksumUtils.checksumHex(requestArg.getAccount().server,
                requestArg.getAccount().userName,
                requestArg.getAccount().region);
        FeatureManager.getInstance()
                .clear()
                .setUserId(userId)
                .updateFeatures(featuresJson);
    }

    private void updateAccount(LoginArgument requestArg) {
        // for account to store on created
        LoginOption option = requestArg.getOption();
        if (accountListener != null) {
            AccountItem accountItem = requestArg.getAccount();
            // With keepSession off, the listener gets a copy whose password is null; the account
            // in the stored request keeps its password.
            if (option.isKeepSession()) {
                accountListener.onAccountUpdated(accountItem);
            } else {
                AccountItem item = AccountItem.builder(accountItem).setPassword(null).build();
                accountListener.onAccountUpdated(item);
            }
        }
    }

    public LoginDataManager(Context context) {
        this.context = context;
        state = LoginClient.LoginState.INIT;
    }

    /**
     * Leaves state unchanged, so callers set it themselves. Detaching fulongObserver and resetting
     * the notifier stop a later notifier code from reaching onAuthFailed.
     */
    private synchronized void clearLoginState() {
        loginArgument = null;
        verifyJson = null;
        pendingInfraGen = null;
        pendingPassword = null;
        flContext = null;
        FulongNotifier.getInstance().deleteObserver(fulongObserver);
        FulongNotifier.getInstance().reset();
    }

    @Override
    public FulongVerifyJson.FulongUserJson getUser() {
        if (verifyJson != null) {
            return verifyJson.getUser();
        }
        return null;
    }

    @Override
    public void setLookupManager(LookupManager lookupManager) {
        this.lookupManager = lookupManager;
    }

    @Override
    public void setLoginConfig(LoginConfig loginOptionStorage) {
        // Passing the same instance again does nothing, which avoids registering the observer
        // twice. A previous config is detached before the new one is attached.
        if (loginConfig != loginOptionStorage) {
            if (loginConfig != null) {
                loginConfig.deleteObserver(loginOptionObserver);
            }
            loginConfig = loginOptionStorage;
            loginOptionStorage.addObserver(loginOptionObserver);
        }
    }

    @Override
    public void setAccountListener(AccountListener l) {
        accountListener = l;
    }

    @Override
    public String getUserName() {
        return loginArgument != null && loginArgument.getAccount() != null ? loginArgument.getAccount().userName : null;
    }

    @Override
    public boolean isOffline() {
        return state == LoginState.OFFLINE;
    }

    @Override
    public void addInfraGenCallback(InfraGenListener listener) {
        if (infraGenCallbacks == null) {
            infraGenCallbacks = new ArrayList<>();
        }

        // Duplicates are ignored. A pending value goes only to the first listener registered and
        // is then dropped.
        if (infraGenCallbacks.contains(listener)) {
            return;
        }
        infraGenCallbacks.add(listener);

        // deliver pending infra-gen
        if (pendingInfraGen != null) {
            listener.onInfraGen(pendingInfraGen);
            pendingInfraGen = null;
        }
    }

    @Override
    public void onInfraGen(int infraGen) {
        log.trace("infra-gen:{}", infraGen);
        // Once the list exists, even if removals leave it empty, values are no longer kept
        // pending.
        if (infraGenCallbacks != null) {
            for (InfraGenListener listener : infraGenCallbacks) {
                listener.onInfraGen(infraGen);
            }
        } else {
            pendingInfraGen = infraGen;
        }
    }

    @Override
    public LookupSettings getLookupSettings() {
        return lookupSettings;
    }

    @Override
    public void removeInfraGenCallback(InfraGenListener listener) {
        if (infraGenCallbacks != null) {
            infraGenCallbacks.remove(listener);
        }
    }

    @Override
    public void addAuthFailedCallback(AuthFailedListener listener) {
        if (authFailedCallbacks == null) {
            authFailedCallbacks = new ArrayList<>();
        }

        if (authFailedCallbacks.contains(listener)) {
            return;
        }
        authFailedCallbacks.add(listener);

        // deal with pending auth failed
        if (pendingAuthError != null) {
            listener.onAuthFailed(pendingAuthError);
            pendingAuthError = null;
        }
    }

    @Override
    public boolean isLoggedIn() {
        return state == LoginState.LOGGED;
    }

    @Override
    public void onAuthFailed(String err) {
        log.trace("authFailed:{}", err);
        if (authFailedCallbacks != null) {
            for (AuthFailedListener listener : authFailedCallbacks) {
                listener.onAuthFailed(err);
            }
        } else {
            pendingAuthError = err;
        }
    }

    public AccountListener getAccountListener() {
        return accountListener;
    }


    @Override
    public void setLookupSettings(LookupSettings lookupSettings) {
        this.lookupSettings = lookupSettings;
    }

    @Override
    public LookupManager getManager() {
        // Falls back to the infra-gen tracker when lookup is skipped or no manager is set.
        // lookupSettings must be set before this is called, because it is read without a null
        // check.
        return !lookupSettings.skipLookup && lookupManager != null ? lookupManager : lookupCallback;
    }

    @Override
    public void removeAuthFailedCallback(AuthFailedListener listener) {
        if (authFailedCallbacks != null) {
            authFailedCallbacks.remove(listener);
        }
    }

    @Override
    public void notifyPassword(String message, boolean clearPwd) {
        log.trace("msg:{}, clearPwd:{}", message, clearPwd);
        if (passwordCallbacks != null) {
            for (Listener listener : passwordCallbacks) {
                listener.notifyPassword(message, clearPwd);
            }
        } else {
            pendingPassword = new Pair<>(message, clearPwd);
        }
    }

    @Override
    public void logout() {
        log.trace("");

        // The session is cleared only in the LOGGED state. If capability 32 is supported, a
        // FulongSourceTask runs first and the session is cleared in its callback. The local copy
        // keeps that context reachable after clearLoginState nulls the field below.
        if (isLoggedIn()) {
            FulongAccount fulongAccount = flContext;

            Capability srcCapability = getSrcCapability();
            if (srcCapability != null && srcCapability.isSupported(32)) {
                new FulongSourceTask(fulongAccount).execute(new FulongTask.TaskListener() {
                    @Override
                    public void onFinished(FulongTask task, int result, boolean isFailOver) {
                        log.trace("result:{}", result);
                        if (fulongAccount != null) {
                            fulongAccount.getSession().clear();
                        }
                    }
                });
            } else {
                if (fulongAccount != null) {
                    fulongAccount.getSession().clear();
                }
            }
        }

        // Runs right away, without waiting for the task's callback.
        state = LoginState.INIT;
        clearLoginState();
    }

    @Override
    public synchronized FulongAccount get() {
        // Lazy and synchronized, so concurrent callers share one built context. Returns null while
        // no LoginConfig has been set.
        if (flContext == null) {
            if (loginConfig != null) {
                flContext = loginConfig.getFulongBuilder().build();
            }
        }

        log.trace("FLContext:{}", flContext);
        return flContext;
    }

    @Override
    public void removeListener(Listener listener) {
        if (passwordCallbacks != null) {
            passwordCallbacks.remove(listener);
        }
    }

    @Override
    public int lookupRegion(String username) {
        // The account's own lookup server is asked once a lookup found one, unless the settings
        // ask for the global lookup.
        return lookupSettings.globalLookup || getManager().findServer(username) == null
                ? Lookup.REGION_GLOBAL : Lookup.REGION_LOCAL;
    }

    @Override
    public LookupConfig.Builder settingsBuilder() {
        return new LookupConfig.Builder()
                .setUrl(lookupSettings.url != null ? lookupSettings.url.get() : null)
                .setAppId(lookupSettings.appId);
    }

    @Override
    public void setDevelopmentEnabled(Boolean enabled) {
        if (loginConfig != null) {
            // Only Boolean.TRUE selects the QA backend; false and null both set the backend to
            // null.
            loginConfig.setBackend(Boolean.TRUE.equals(enabled) ? RmmPreferences.BE_QA_URL : null);
        }
    }

    @Override
    public void setGlobalLookup(boolean set) {
        // A rebuilt copy replaces lookupSettings, so a caller still holding the old object keeps
        // the old flag.
        lookupSettings = lookupSettings.toBuilder().setGlobalLookup(set).build();
    }

    @Override
    public Capability getSrsCapability() {
        if (verifyJson != null && verifyJson.getBackendInfo() != null) {
            return verifyJson.getBackendInfo().getSrsCapability();
        }
        return null;
    }

    @Override
    public Capability getSrcCapability() {
        if (verifyJson != null && verifyJson.getBackendInfo() != null) {
            return verifyJson.getBackendInfo().getSrcCapability();
        }
        return null;
    }

    @Override
    public void addListener(Listener listener) {
        if (passwordCallbacks == null) {
            passwordCallbacks = new ArrayList<>();
        }

        if (passwordCallbacks.contains(listener)) {
            return;
        }
        passwordCallbacks.add(listener);

        if (pendingPassword != null) {
            listener.notifyPassword(pendingPassword.first, pendingPassword.second);
            pendingPassword = null;
        }
    }

    @Override
    public void setInfraGenBase(int infraGenBase) {
        infraGen = infraGenBase;
    }

    @Override
    public void loginOffline(LoginArgument requestArg) {
        // Sets OFFLINE and stores the request, with no context or verify data. Features are loaded
        // from storage under the same checksum user id that applyFeatures computes.
        state = LoginState.OFFLINE;
        if (requestArg == null) {
            throw new IllegalArgumentException("argument is null!");
        }
        loginArgument = requestArg;
        //--- apply feature list
        String userId = ChecksumUtils.checksumHex(requestArg.getAccount().server,
                requestArg.getAccount().userName,
                requestArg.getAccount().region);
        FeatureManager.getInstance()
                .clear()
                .setUserId(userId)
                .loadFeatures();
    }

    @Override
    public LoginArgument getLoginArgument() {
        return loginArgument;
    }

    @Override
    public AccountItem getAccount() {
        if (loginArgument != null) {
            return loginArgument.getAccount();
        }
        return null;
    }

    @Override
    public String getContextKey() {
        return get().getContextKey();
    }

    @Override
    public void clear() {
        Notifications.clear();
        clearLoginState();
    }

    @Override
    public void setLoginResult(LoginResult loginResult) {
        // Order matters here. The context, request and verify data are stored first. The account's
        // name and server are filled before applyFeatures builds the user id from the server.
        // updateAccount sends the account before team ids are known.
        log.trace("result:{}, FLContext:{}", loginResult.result, loginResult.getApi());
        state = LoginState.LOGGED;
        flContext = loginResult.getApi();
        loginArgument = loginResult.getRequest();
        verifyJson = loginResult.getVerifyJson();
        PolicyManager.getInstance().updatePolicy(loginResult.getPolicyJson());
        // Any missing part of the verify data leaves the auth method unset instead of failing the
        // sign-in.
        try {
            loginArgument.getAccount().setAuthMethod(AuthMethodMapper.map(verifyJson.getUser().getAuthMethod()));
        } catch (Exception e) {
            // ignore
        }
        // The account is now known to its cloud server under its user name: the connectors sign
        // their sessions with these two.
        AccountItem signedIn = loginArgument.getAccount();
        // A null name takes the user name; an existing name is kept.
        if (signedIn.name == null) {
            signedIn.setName(signedIn.userName);
        }
        if (flContext != null) {
            signedIn.setServer(flContext.getServerUrl());
        }
        applyFeatures(loginArgument, loginResult.getFeaturesJson());
        updateAccount(loginArgument);
        Notifications.setVerifyJson(verifyJson);
        Notifications.setNotificationJson(loginResult.getNotificationJson());

        // From here on, notifier code 3 reaches onAuthFailed.
        FulongNotifier.getInstance().addObserver(fulongObserver);
        try {
            // the JWT payload is base64url encoded
            String[] token = verifyJson.getUser().getJWTTokens().getAccessToken().split("\\.");
            // Takes the second dot-separated part of the token. A token without one throws here
            // and ends in the catch below, which only logs a warning.
            byte[] decode = Base64.decode(token[1], Base64.URL_SAFE);
            String str = new String(decode);
            TeamIds teamIds = GsonHolder.getGson().fromJson(str, TeamIds.class);
            if (teamIds != null) {
                AccountItem accountItem = loginArgument.getAccount();
                // The ids go into the slot the account reads (useOtherTeams), so the selection
                // stays. The account then goes to the listener again, with the password stripped
                // unless keepSession is set.
                accountItem.setTeamIds(teamIds, accountItem.useOtherTeams);
                // The listener is called a second time here, after updateAccount, now with team
                // ids set.
                if (accountListener != null) {
                    if (loginArgument.getOption().isKeepSession()) {
                        accountListener.onAccountUpdated(accountItem);
                    } else {
                        AccountItem item = AccountItem.builder(accountItem).setPassword(null).build();
                        accountListener.onAccountUpdated(item);
                    }
                }
            }
        } catch (Exception e) {
            log.warn("get team id error :\n", e);
        }
    }

    @Override
    public FqdnBean getFqdnBean() {
        return loginArgument != null ? loginArgument.getFqdn() : null;
    }

    @Override
    public void setInfraGen(int infraGen) {
        // getAccount reads loginArgument, so infra-gen is accepted only after setLoginResult or
        // loginOffline has stored a request.
        if (getAccount() == null) {
            log.error("unexpected case, not login but receive infra-gen");
            return;
        }
        infraGenCache = new Pair<>(getAccount().userName, infraGen);
    }

    /**
     * Cache infra-gen changes
     */
    private class InfraGenTracker extends LookupListener {
        /**
         * Pairs the current user name with the infra-gen of the last lookup result. getInfraGen
         * uses only the value, not the name.
         */
        private Pair<String, Integer> infraGenEntry;

        @Override
        public void onLookupResult(LookupServer server) {
            infraGenEntry = new Pair<>(LoginDataManager.this.getUserName(), server.getInfraGen());
        }

        public int getInfraGen() {
            // Before any lookup result arrives, the base infra-gen is returned.
            return infraGenEntry != null ? infraGenEntry.second : LoginDataManager.this.infraGen;
        }
    }

    private final InfraGenTracker lookupCallback = new InfraGenTracker();

    /**
     * get infra-gen for the given user
     */
    @Override
    public @WorkerThread
    int getInfraGen(String host) {
        // prefer the infra-gen set for the current user, if it matches
        if (infraGenCache != null && infraGenCache.first.equals(host)) {
            // For example, with infraGenCache ("user1", 7), getInfraGen("user1") returns 7, while
            // any other host goes on to the lookup below.
            return infraGenCache.second;
        }

        LookupManager manager = lookupManager;
        if (manager != null && !lookupSettings.skipLookup) {
            LookupServer server = manager.findServer(host);
            if (server != null && server.getInfraGen() > 0) {
                return server.getInfraGen();
            }
            // A missing server or an infra-gen of 0 or less gives the base value, not the
            // tracker's.
            return infraGen;
        }

        // otherwise use the lookup result cached by the tracker
        return lookupCallback.getInfraGen();
    }

    /**
     * Sign-ins run in the LoginRepository, which hands only their results to this class
     * (setLoginResult), so none is seen here while it runs.
     */
    @Override
    public boolean isLoggingIn() {
        return false;
    }

    /**
     * The login ends here without a call to the cloud (the cloud already ended it), as in logout,
     * and the auth-failed listeners hear dest so they can sign in again there.
     */
    @Override
    public void relogin(String dest, boolean isAtok) {
        log.info("relogin dest:{}, atok:{}", dest, isAtok);
        // The login data is dropped before listeners hear dest. If no auth-failed listener is
        // registered, dest is kept pending for the first one added.
        state = LoginState.INIT;
        clearLoginState();
        onAuthFailed(dest);
    }
}
