/*
 * Declares the app-wide access points the remote layer reads from: the account provider, the
 * login, lookup and purchase clients, device and host identity, the data directory, the version
 * code, the service queue, recorder and controller, and the navigation and service-state
 * callbacks. It is a contract only, and the implementing class decides how each object is built
 * and shared.
 */
package com.galsario.remote;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsario.remote.iap.common.PurchaseClient;
import com.galsario.remote.lookup.LookupClient;
import com.galsario.remote.login.LoginClient;
import com.galsario.remote.service.ClientServiceCallback;
import com.galsario.remote.service.ConnectionController;
import com.galsario.remote.service.NotificationCallback;
import com.galsario.remote.service.NotificationQueue;
import com.galsario.remote.service.TransferRecorder;

import java.io.File;

public interface AppComponent {

    ClientProvider getClient();

    LoginClient getLoginClient();

    LookupClient getLookupClient();

    AppComponent2 watchPreferences(SharedPreferences.OnSharedPreferenceChangeListener listener);

    @Deprecated
    int getRetryCount();

    String getDeviceName();

    File getDataDirectory();

    NotificationCallback getServiceSettings();

    int getVersionCode();

    AccountItem getMode();

    /**
     * Declared to throw RuntimeException, so callers should be ready to handle one from this
     * getter.
     */
    NotificationQueue getProvider() throws RuntimeException;

    TransferRecorder getServiceEndpoint();

    ConnectionController getServiceController();

    String getHostName();

    String getAppId();

    void applyProxy(Context context, boolean doCompatibilityTest);

    PurchaseClient getPurchaseClient();

    NavigationCallbacks getNavigator();

    ClientServiceCallback getServiceState();
}
