/*
 * Signs in through MainActivity with a launch link against CloudStub, then creates ClientService
 * with Robolectric, binds to it in process and records every StreamerStatus it reports. Each test
 * drives the service through startup, a stop broadcast, destruction or a connector, and waits on
 * those statuses, on builder statuses or on the requests CloudStub logged. The sign-in has to be
 * complete before the service is created, and tearDown stops a started server and waits for that
 * stop before destroying the service.
 */
package com.galsario.remote.service;

import static com.galsario.remote.rmm.LaunchTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.rmm.MainActivity;
import com.galsario.remote.rmm.RmmApp;
import com.galsario.remote.session.builder.BuildErrors;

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

import stubs.cloud.CloudStub;

/**
 * ClientService against the cloud stand-in and the native-core stand-in: after a sign-in with a
 * launch link it starts its server, and a connector to a computer of stubs/cloud-data.json
 * succeeds.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientServiceTest {
    private CloudStub cloud;
    private ServiceController<ClientService> controller;
    private ClientServiceApi api;
    /**
     * Filled from the service's callback and read by the test thread; the copy-on-write list lets
     * both happen at once without locking.
     */
    private final List<StreamerStatus> statuses = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud = new CloudStub();
        cloud.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("SP_KEY_LOOKUP_URL", cloud.getBaseUrl()).commit();
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("galsario-rmm://launch?code=RMM-7Q2K-4821&token=pc-office-1&origin=console"))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, link).setup();
        RmmApp app = (RmmApp) RuntimeEnvironment.getApplication();
        // Polls until the login client reports a signed-in account; nothing below runs before
        // that.
        runUntil(() -> app.getLoginClient().isLoggedIn());

        controller = Robolectric.buildService(ClientService.class).create();
        // onBind is called directly instead of going through bindService; the LocalBinder hands
        // back the service's API object.
        api = ((ClientService.LocalBinder) controller.get().onBind(new Intent())).getService();
        // Registering reports the current status at once, which is why startupStartsTheServer can
        // read statuses.get(0) before calling doStartup.
        api.registerClient(new EmptyClientCallback() {
            @Override
            public void onStatusUpdate(StreamerStatus state) {
                statuses.add(state);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test has already destroyed the service itself, as
        // destroyWhileStartedStopsTheServer does, so nothing is stopped twice.
        if (controller != null) {
            // the server's threads outlast the service object unless it is stopped first
            ClientService.sendStopServerBroadcast(RuntimeEnvironment.getApplication());
            // Waits for the stop to reach the callback before destroy, so the server's threads are
            // down when the service object goes.
            runUntil(() -> !last().isStarted());
            controller.destroy();
        }
        cloud.stop();
    }

    @Test
    public void startupStartsTheServer() throws Exception {
        // Before doStartup the only status is the one delivered at registration.
        assertEquals(ClientService.ServiceStatus.STATUS_SERVER_UNDEFINED, statuses.get(0).state);
        api.doStartup();
        runUntil(() -> last().isStarted());
        // The starting state must have been reported on the way to started, not skipped.
        assertTrue(statuses.stream().anyMatch(s -> s.state == ClientService.ServiceStatus.STATUS_SERVER_STARTING));
        // the cloud worker runs: its first policy check reaches the cloud
        runUntil(() -> cloud.getReceived().stream().anyMatch(r -> r.path.endsWith("/policy_src")));
    }

    @Test
    public void stopServerBroadcastStopsIt() throws Exception {
        api.doStartup();
        runUntil(() -> last().isStarted());
        ClientService.sendStopServerBroadcast(RuntimeEnvironment.getApplication());
        // The broadcast alone, with no API call, must bring the status to STATUS_SERVER_STOP.
        runUntil(() -> last().state == ClientService.ServiceStatus.STATUS_SERVER_STOP);
    }

    @Test
    public void destroyWhileStartedStopsTheServer() throws Exception {
        api.doStartup();
        runUntil(() -> last().isStarted());
        // Checked without waiting: destroy has already reported the stop by the time it returns.
        controller.destroy();
        // Tells tearDown the service is gone.
        controller = null;
        assertEquals(ClientService.ServiceStatus.STATUS_SERVER_STOP, last().state);
    }

    /**
     * The server as the connect screen builds it from a launch link (SessionConnectFragment): the
     * link's token as host name, category 9, the session password as relay code; here the password
     * the cloud stand-in gives Office PC.
     */
    @Test
    public void connectorToAComputerOfTheCloudSucceeds() throws Exception {
        api.doStartup();
        runUntil(() -> last().isStarted());
        List<BuildErrors.BuilderStatus> seen = new CopyOnWriteArrayList<>();
        api.registerBuilderListener(new EmptyBuilderListener() {
            @Override
            public void onBuilderStatus(long id, BuildErrors.BuilderStatus status, BuildErrors.BuilderResult result) {
                seen.add(status);
            }
        });
        ServerBean server = new ServerBean();
        server.setHostname("pc-office-1");
        server.setCategory(9);
        server.setRelayCode("st-7d3f0c1e");
        long id = api.startConnector(server, new SessionConfig.Builder().setSessionType(0).build());
        assertNotEquals(0, id);
        // Stops waiting on either outcome, so a failed connect ends the wait at STOPPED instead of
        // running to the timeout, and the next assertion prints what was seen.
        runUntil(() -> seen.contains(BuildErrors.BuilderStatus.FINISH) || seen.contains(BuildErrors.BuilderStatus.STOPPED));
        assertTrue("statuses: " + seen, seen.contains(BuildErrors.BuilderStatus.FINISH));
        // The finished connector leaves exactly one session in the service.
        assertEquals(1, api.getSessionCount());
        assertEquals("7d3f0c1e-5b2a-4e8f-9a61-2c4b8e0f1a11", api.getSessionById(id).deviceId);
    }

    /**
     * Throws on an empty list; callers rely on registration having delivered a first status.
     */
    private StreamerStatus last() {
        return statuses.get(statuses.size() - 1);
    }

}
