/*
 * Each test points the app at CloudStub, signs in through MainActivity with a launch link,
 * optionally edits the JSON data CloudStub serves, then starts ClientService and waits for the
 * effect the edit should cause: an applied policy, a log upload, a notification fetch, a gateway
 * websocket client, or a changed network state. The edits must come before startServer, because
 * the cloud worker reads the policy and its commands once the server starts. Statuses from the
 * service's callback decide when the server counts as started or stopped, and tearDown stops a
 * started server before destroying it and stops GatewayStub only when a test created it.
 */
package com.galsario.remote.service;

import static com.galsario.remote.rmm.LaunchTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.galsario.fulong.FulongManager;
import com.galsario.remote.rmm.MainActivity;
import com.galsario.remote.rmm.RmmApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.cloud.CloudStub;
import stubs.gateway.GatewayStub;

/**
 * ClientService's cloud side against the cloud and gateway stand-ins: the cloud worker's policy
 * and commands, the gateway websocket's messages, and the network watcher.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSideTest {
    /**
     * Shared by every test; its data can be changed between sign-in and server start.
     */
    private CloudStub cloud;
    /**
     * Created only by the websocket test, so tearDown checks it for null.
     */
    private GatewayStub gateway;
    /**
     * Set by startServer, so a test that never starts the server leaves teardown nothing to stop.
     */
    private ServiceController<ClientService> controller;
    private final List<StreamerStatus> statuses = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud = new CloudStub();
        cloud.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("SP_KEY_LOOKUP_URL", cloud.getBaseUrl()).commit();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            ClientService.sendStopServerBroadcast(RuntimeEnvironment.getApplication());
            runUntil(() -> !statuses.get(statuses.size() - 1).isStarted());
            controller.destroy();
        }
        cloud.stop();
        if (gateway != null) {
            gateway.stop();
        }
    }

    @Test
    public void policyOfTheCloudIsApplied() throws Exception {
        signIn();
        // At sign-in the policy is still the one in CloudStub's data file, revision 3.
        assertEquals(3, PolicyManager.getInstance().getPolicy().getMeta().revision);
        JsonObject policy = cloud.getData().getAsJsonObject("policy");
        // Raising the revision to 40 and turning off save_security_code before the server starts
        // makes the worker's first policy fetch the one that brings the change.
        policy.getAsJsonObject("meta").addProperty("revision", 40);
        policy.getAsJsonObject("policy").getAsJsonObject("security_control").addProperty("save_security_code", false);
        startServer();
        // The revision reaching 40 shows the fetched policy replaced the old one; the flag is then
        // checked against it.
        runUntil(() -> PolicyManager.getInstance().getPolicy().getMeta().revision == 40);
        assertFalse(PolicyManager.getInstance().isSaveSecurityCodeAllowed());
    }

    @Test
    public void commandOfThePolicyAnswerIsCarriedOut() throws Exception {
        signIn();
        // The command rides along with the policy answer; carrying it out shows up as a log upload
        // at CloudStub.
        cloud.getData().add("command", JsonParser.parseString("{\"upload_log\": true}"));
        startServer();
        runUntil(() -> !cloud.getLogUploads().getUploads().isEmpty());
        // The reason string the upload must carry when the backend asked for it.
        assertEquals("upload_reson_backend", cloud.getLogUploads().getUploads().get(0).reason);
    }

    @Test
    public void notificationsAreFetchedAgainAfterARestartOfTheServer() throws Exception {
        signIn();
        // The command stays in the data, so every policy answer after a server start carries it.
        cloud.getData().add("command", JsonParser.parseString("{\"update_notification\": 0}"));
        startServer();
        // One fetch after the first start.
        runUntil(() -> notificationFetches() == 1);
        ClientService.sendStopServerBroadcast(RuntimeEnvironment.getApplication());
        // Waits for the stop to be reported before starting again on the same service object.
        runUntil(() -> statuses.get(statuses.size() - 1).state == ClientService.ServiceStatus.STATUS_SERVER_STOP);
        ((ClientService.LocalBinder) controller.get().onBind(new Intent())).getService().doStartup();
        // Restarting the same service must fetch a second time instead of remembering the first
        // fetch.
        runUntil(() -> notificationFetches() == 2);
    }

    /**
     * Counts every request CloudStub logged for the notifications path, across both server starts.
     */
    private long notificationFetches() {
        return cloud.getReceived().stream().filter(r -> r.path.equals("/api/v2/notifications")).count();
    }

    @Test
    public void gatewayMessagesLeadToCloudActions() throws Exception {
        gateway = new GatewayStub();
        JsonObject webSocket = new JsonObject();
        // The address GatewayStub returns from start becomes the policy's api_gateway, and the
        // web_socket block is in place before sign-in, so the worker connects there.
        webSocket.addProperty("api_gateway", gateway.start(0));
        webSocket.addProperty("ping_pong", 1);
        cloud.getData().getAsJsonObject("policy").getAsJsonObject("policy").add("web_socket", webSocket);
        signIn();
        startServer();
        runUntil(() -> gateway.getClientCount() == 1);
        // The handshake must carry the device's uuid and a bearer authorization header.
        assertNotNull(gateway.getHandshakes().get(0).devUuid);
        assertTrue(gateway.getHandshakes().get(0).authorization.startsWith("Bearer "));

        // No upload yet, so the one awaited next can only come from the gateway message.
        assertTrue(cloud.getLogUploads().getUploads().isEmpty());
        gateway.send("{\"upload_log\": true}");
        runUntil(() -> !cloud.getLogUploads().getUploads().isEmpty());

        // A second message kind, which must lead to a notifications request at CloudStub.
        gateway.send("{\"update_notification\": 0}");
        runUntil(() -> cloud.getReceived().stream().anyMatch(r -> r.path.equals("/api/v2/notifications")));
        // The websocket keeps pinging while connected.
        runUntil(() -> gateway.getPingCount() > 0);
    }

    @Test
    public void networkChangeReachesTheReceiver() throws Exception {
        signIn();
        startServer();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network plus the connectivity broadcast must flip FulongManager's
        // private connected flag to false.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runUntil(() -> !(Boolean) field(FulongManager.getInstance(), "connected"));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // DNS servers live in the link properties of the active network, which is where the
        // receiver reads them from.
        LinkProperties link = new LinkProperties();
        // Loopback from getLoopbackAddress plus ::1 gives one server of each address family.
        link.setDnsServers(Arrays.asList(InetAddress.getLoopbackAddress(), InetAddress.getByName("::1")));
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), link);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Reconnecting sets the flag back to true before the protocol type is checked.
        runUntil(() -> (Boolean) field(FulongManager.getInstance(), "connected"));
        // one IPv4 and one IPv6 DNS server: both address families
        assertEquals(3, field(controller.get(), "netProtocolType"));
    }

    /**
     * Same launch link as ClientServiceTest; returns only once the login client is signed in.
     */
    private void signIn() throws InterruptedException {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("galsario-rmm://launch?code=RMM-7Q2K-4821&token=pc-office-1&origin=console"))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, link).setup();
        RmmApp app = (RmmApp) RuntimeEnvironment.getApplication();
        runUntil(() -> app.getLoginClient().isLoggedIn());
    }

    private void startServer() throws InterruptedException {
        // The service is created only after sign-in, so its worker starts with a signed-in
        // account.
        controller = Robolectric.buildService(ClientService.class).create();
        ClientServiceApi api = ((ClientService.LocalBinder) controller.get().onBind(new Intent())).getService();
        // Registered before doStartup so no status of the startup is missed.
        api.registerClient(new EmptyClientCallback() {
            @Override
            public void onStatusUpdate(StreamerStatus state) {
                statuses.add(state);
            }
        });
        api.doStartup();
        runUntil(() -> statuses.get(statuses.size() - 1).isStarted());
    }

    /**
     * Reads a private field by reflection; getDeclaredField looks only at the object's own class,
     * so a field declared in a superclass is not found. A missing field or denied access fails the
     * test as an AssertionError.
     */
    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

}
