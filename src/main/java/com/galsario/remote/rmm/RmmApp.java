package com.galsario.remote.rmm;

import android.app.Application;

import com.galsario.remote.AccountItem;
import com.galsario.remote.ClientProvider;
import com.galsario.remote.login.LoginClient;
import com.galsario.remote.login.LoginDataManager;
import com.galsario.remote.lookup.LookupClient;
import com.galsario.remote.rmm.preference.RmmPreferences;
import com.galsario.remote.rmm.session.callback.SessionCallback;
import com.galsario.remote.rmm.session.callback.SessionCommandDispatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The application: creates the shared parts once and hands them out to the screens.
 */
public class RmmApp extends Application implements com.galsario.remote.AppComponent,
        androidx.work.Configuration.Provider {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    private RmmPreferences preferences;
    private TrustKeyStore trustKeyStore;
    private LoginDataManager loginManager;
    private AccountItem accountItem;
    private SessionCallback sessionCallback;
    private CallbackManager callbackManager;
    private RmmUri rmmUri;

    /**
     * Sends the launch report once a launch with a callback address is registered.
     */
    public class CallbackManager {
        public void register(String callback, String token, String sessionId) {
            getSessionCallback().launch(callback, token, sessionId);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new RmmPreferences(this);
        trustKeyStore = new TrustKeyStore(this);
        trustKeyStore.load();
        loginManager = createLoginManager();
        accountItem = createAccountItem();
        sessionCallback = new SessionCommandDispatcher();
        callbackManager = new CallbackManager();
    }

    // Builds the login client from the preferences.
    private LoginDataManager createLoginManager() {
        LoginDataManager manager = new LoginDataManager(this);
        // The device uuid names this device to the cloud: made once, then kept.
        com.galsario.remote.rmm.preference.PreferenceStore secure = preferences.getSecureStore();
        String uuid = secure.getDevUuid();
        if (uuid == null || uuid.isEmpty()) {
            uuid = java.util.UUID.randomUUID().toString();
            secure.setDevUuid(uuid);
        }
        com.galsario.remote.login.LoginConfig config = com.galsario.remote.login.LoginConfig.create(uuid);
        config.setProxyAuth(secure.getProxyName(), secure.getProxyPassword(), null);
        manager.setLoginConfig(config);
        // Lookup results are kept in the preferences; the lookup service's address is read from
        // them at each sign-in.
        manager.setLookupManager(new com.galsario.remote.rmm.login.LoginStore(this));
        manager.setLookupSettings(new com.galsario.remote.lookup.Lookup.LookupSettings.Builder()
                .setGlobalLookup(true)
                .setAppId(RmmBuildConfig.APP_PACKAGE)
                .setUrl(preferences::getLookupUrl)
                .build());
        // Cloud connections trust the system's authorities plus the certificates the user
        // accepted (TrustKeyStore), and check host names until the user turned that off.
        com.galsario.fulong.security.CertificateStore.getInstance().setKeyStore(trustKeyStore.getKeyStore());
        com.galsario.remote.lookup.LookupManager.getInstance().setVerifyEnabled(preferences.isHostNameVerifyEnabled());
        return manager;
    }

    // The account the link's code signs in to.
    private AccountItem createAccountItem() {
        return new AccountItem.Builder()
                .setUserName(RmmBuildConfig.SHORT_MODULE_NAME)
                .setRegion(preferences.getDefaultRegionCode())
                .build();
    }

    public RmmPreferences getPreferences() {
        return preferences;
    }

    public RmmPreferences getPreferenceManager() {
        return preferences;
    }

    public RmmPreferences getRmmPreferences() {
        return preferences;
    }

    public TrustKeyStore getAppComponent() {
        return trustKeyStore;
    }

    public AccountItem getAccountItem() {
        return accountItem;
    }

    public ClientProvider getLoginHandler() {
        return loginManager;
    }

    public LookupClient getLoginConfig() {
        return loginManager;
    }

    public LoginClient getLoginExecutor() {
        return loginManager;
    }

    public LoginClient getLoginClient() {
        return loginManager;
    }

    public LoginClient getLoginManager() {
        return loginManager;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public SessionCallback getSessionCallback() {
        return sessionCallback;
    }

    public void setRmmUri(RmmUri rmmUri) {
        LOG.trace("uri:{}", rmmUri);
        this.rmmUri = rmmUri;
    }

    // Session state and screen callbacks for the connect screens.
    private boolean sessionActive;
    private com.galsario.remote.NavigationCallbacks navigationCallbacks;

    /**
     * Marks whether a session screen is running; it is cleared when that screen finishes or the
     * sign-in changes.
     */
    public void setSessionActive(android.content.Context context, boolean active) {
        LOG.trace("active:{}", active);
        this.sessionActive = active;
    }

    /**
     * Callbacks for leaving and touching the screens; null while nothing listens.
     */
    public com.galsario.remote.NavigationCallbacks getNavigationCallbacks() {
        return navigationCallbacks;
    }

    /**
     * The session settings (proxy, background timeouts) a connect hands to the client service,
     * read from the preferences when the connector asks.
     */
    public options.BackgroundTimeoutOptions getStateListener() {
        return new com.galsario.remote.rmm.session.ProxyProvider(preferences);
    }

    // For the settings screens: log uploads, log folder, settings refresh and what the support
    // e-mail (SupportMailHelper) reads.
    private com.galsario.remote.utils.log.LogManager logManager;

    /**
     * Keeps the log uploads while they run; the Send log screen records finished ones with it.
     */
    public synchronized com.galsario.remote.utils.log.LogManager getLogger() {
        if (logManager == null) {
            logManager = new com.galsario.remote.utils.log.LogManager();
        }
        return logManager;
    }

    /**
     * The lookup settings the log upload finds the cloud's address with.
     */
    public LookupClient getLogManager() {
        return loginManager;
    }

    /**
     * The folder the app's log files are kept in.
     */
    public java.io.File getDataDirectory() {
        java.io.File folder = new java.io.File(getFilesDir(), "logs");
        folder.mkdirs();
        return folder;
    }

    /**
     * Hands the stored settings to the network code again: the host name check and the proxy.
     */
    public void refreshSettings() {
        com.galsario.remote.lookup.LookupService.getInstance().setVerifyEnabled(preferences.isHostNameVerifyEnabled());
        applyProxy(this, false);
    }

    /**
     * Gives the launch callbacks the proxy credentials the user stored. doCompatibilityTest is not
     * used by this app.
     */
    public void applyProxy(android.content.Context context, boolean doCompatibilityTest) {
        com.galsario.remote.rmm.preference.PreferenceStore store = preferences.getSecureStore();
        if (sessionCallback instanceof SessionCommandDispatcher) {
            ((SessionCommandDispatcher) sessionCallback).setProxy(preferences.isProxyEnabled(),
                    store.getProxyName(), store.getProxyPassword());
        }
    }

    /**
     * The app's name, as the support e-mail names it.
     */
    public String getHostName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    /**
     * The address the support e-mail goes to (SupportMailHelper's recipient).
     */
    public String getDeviceName() {
        return getString(R.string.support_mail_address);
    }

    /**
     * The signed-in account, whose id the support e-mail quotes; null before a sign-in.
     */
    public AccountItem getMode() {
        return loginManager.getAccount();
    }

    // What ClientService and the connectors take from the app (AppComponent). The notification list, connection list, session and transfer callbacks and
    // billing of the full product don't exist in this app: those return null, which the service
    // takes as "none" (and no purchase: unpaid).
    private RmmSettings settings;

    public ClientProvider getClient() {
        return loginManager;
    }

    public LookupClient getLookupClient() {
        return loginManager;
    }

    /**
     * The settings by key; a non-null listener hears changes of the app's preferences.
     */
    public synchronized com.galsario.remote.AppComponent2 watchPreferences(
            android.content.SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (listener != null) {
            preferences.getPreferences().registerOnSharedPreferenceChangeListener(listener);
        }
        if (settings == null) {
            settings = new RmmSettings(preferences);
        }
        return settings;
    }

    @Deprecated
    public int getRetryCount() {
        return 0;
    }

    public com.galsario.remote.service.NotificationCallback getServiceSettings() {
        return null;
    }

    public int getVersionCode() {
        return RmmBuildConfig.VERSION_CODE;
    }

    public com.galsario.remote.service.NotificationQueue getProvider() {
        return null;
    }

    public com.galsario.remote.service.TransferRecorder getServiceEndpoint() {
        return null;
    }

    public com.galsario.remote.service.ConnectionController getServiceController() {
        return null;
    }

    public String getAppId() {
        return RmmBuildConfig.APP_PACKAGE;
    }

    public com.galsario.remote.iap.common.PurchaseClient getPurchaseClient() {
        return null;
    }

    public com.galsario.remote.NavigationCallbacks getNavigator() {
        return navigationCallbacks;
    }

    public com.galsario.remote.service.ClientServiceCallback getServiceState() {
        return null;
    }

    /**
     * WorkManager (the service's policy work) starts on first use with the default settings: this
     * build's manifest has no androidx.startup provider to start it.
     */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }
}
