/*
 * Drives DefaultLoginRepository through a full sign-in against a local CloudStub under
 * Robolectric. setUp points lookup at the stub through a supplier, and each test then starts the
 * stub over HTTP or HTTPS and logs in with a code. The tests expect result 0 for the accepted
 * code, 3 with error 40101 for a refused one, 2 while the stub demands a proxy, and 5 with the
 * server certificate while that certificate is not trusted. Proxy and certificate settings live in
 * process-wide singletons, so tearDown clears them.
 */
package com.galsario.remote.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsario.fulong.security.CertificateStore;
import com.galsario.fulong.tracking.FulongTracker;
import com.galsario.remote.AccountItem;
import com.galsario.remote.lookup.Lookup;
import com.galsario.remote.tracking.RemoteTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.security.KeyStore;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.cloud.CloudStub;

/**
 * Signs in through the whole chain (lookup, verify, features, policy) against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultLoginRepositoryTest {
    /**
     * The code the stub accepts; the refused test uses a different one.
     */
    private static final String ACCEPTED = "RMM-7Q2K-4821";

    private CloudStub cloud;
    private LoginDataManager manager;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudStub();
        manager = new LoginDataManager(RuntimeEnvironment.getApplication());
        manager.setLoginConfig(LoginConfig.create("3f1c2b7e-test-device"));
        // The URL is read through a supplier because setUp runs before each test starts the stub
        // and learns its base URL.
        manager.setLookupSettings(new Lookup.LookupSettings.Builder().setGlobalLookup(true)
                .setAppId("com.galsario.business").setUrl(() -> cloud.getBaseUrl()).build());
    }

    /**
     * The trackers and the certificate store are shared singletons, so proxy and trust changes
     * must be undone here or later tests would inherit them.
     */
    @After
    public void tearDown() {
        cloud.stop();
        FulongTracker.getInstance().setProxy(false, null, null);
        RemoteTracker.getInstance().setProxy(false, null, null);
        CertificateStore.getInstance().setKeyStore(null);
    }

    /**
     * Turns the callback into a future and waits up to 30 seconds; a callback that never arrives
     * makes get throw a TimeoutException and fails the test.
     */
    private LoginResult login(String code) throws Exception {
        LoginArgument argument = new LoginArgument.Builder()
                .setAccount(new AccountItem.Builder().setUserName("rmm").build())
                .setFqdn("US")
                .setPassword(code)
                .setOption(new LoginOption.Builder().setGlobalLookup(true).setLookupVersion("3.7.2.0").build())
                .build();
        CompletableFuture<LoginResult> result = new CompletableFuture<>();
        // The same manager is passed for both constructor arguments.
        new DefaultLoginRepository(manager, manager).login(argument, result::complete);
        return result.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void acceptedCodeSignsIn() throws Exception {
        cloud.start(0);
        LoginResult result = login(ACCEPTED);

        assertEquals(0, result.result);
        assertNotNull(result.getFeaturesJson());
        // The result is stored in the manager before its login state and the team id taken from
        // the result are checked.
        manager.setLoginResult(result);
        assertTrue(manager.isLoggedIn());
        assertEquals(Integer.valueOf(1101), manager.getAccount().getStbTeamId());
    }

    @Test
    public void refusedCodeIsRefused() throws Exception {
        cloud.start(0);
        LoginResult result = login("RMM-X8PA-1163");

        assertEquals(3, result.result);
        // A refusal reports a separate error code besides the result code.
        assertEquals(Integer.valueOf(40101), result.getErrorCode());
    }

    @Test
    public void proxyRequiredUntilTheProxyIsGiven() throws Exception {
        // The port is read back from the URL that start returns, so the proxy can point at the
        // stub itself.
        URI base = URI.create(cloud.start(0));
        cloud.setProxyRequired(true);
        // With the proxy demanded and none set, login ends with result 2.
        assertEquals(2, login(ACCEPTED).result);

        String port = String.valueOf(base.getPort());
        FulongTracker.getInstance().setProxy(true, base.getHost(), port);
        // Both trackers get the same proxy, and with it the same accepted code now signs in.
        RemoteTracker.getInstance().setProxy(true, base.getHost(), port);
        assertEquals(0, login(ACCEPTED).result);
    }

    @Test
    public void untrustedCertificateUntilAccepted() throws Exception {
        cloud.startHttps(0);
        LoginResult result = login(ACCEPTED);

        // Over HTTPS the stub's certificate is not yet trusted; the result carries that
        // certificate so the caller can choose to accept it.
        assertEquals(5, result.result);
        assertEquals(cloud.getCertificate(), result.getCertificates()[0]);

        KeyStore accepted = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null arguments creates an empty in-memory keystore to hold just the
        // returned certificate.
        accepted.load(null, null);
        accepted.setCertificateEntry("login", result.getCertificates()[0]);
        CertificateStore.getInstance().setKeyStore(accepted);
        // Once the store holds the certificate, the same login over HTTPS succeeds.
        assertEquals(0, login(ACCEPTED).result);
    }
}
