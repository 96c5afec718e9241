/*
 * Runs a real session builder for a launch link against CloudStub and the JNILib2 native core,
 * without ClientService. setUp signs in over plain HTTP to get an access token, puts it into a
 * FulongAccount, and starts JNILib2 on its own HandlerThread with Router as its event listener.
 * startConnector builds the connector, registers it in builders under ID and starts it; Router
 * then sends JNILib2's auth result back to that builder and moves the session the builder produces
 * into sessions, after which the builder finishes. The tests wait on the statuses the builder's
 * listener records, and the last test checks LatestSessionPicker on its own, with no connection.
 */
package com.galsario.remote.session.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.FulongContext;
import com.galsario.fulong.GsonHolder;
import com.galsario.fulong.json.FulongClientSessionsJson;
import com.galsario.remote.AccountItem;
import com.galsario.remote.JNILib2;
import com.galsario.remote.audio.AudioSink;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ConnBenchmark;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.clipboard.SessionClipData;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.filemanager.FileUtils;
import com.galsario.remote.session.builder.task.ServiceTokenTask;
import com.galsario.remote.video.stream.VideoSink;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cloud.CloudStub;

/**
 * A connector for an RMM link (category 9, the link token of "Office PC" in stubs/cloud-data.json)
 * run through the real builder, cloud API client, cloud stand-in and native stand-in; the native
 * events are routed to the builder and the session map the way ClientService routes them.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionBuilderConnectTest {
    /**
     * Used as the connector's host name.
     */
    private static final String LINK_TOKEN = "pc-office-1";
    /** The computer's session password: its service token in the data file. */
    private static final String PASSWORD = "st-7d3f0c1e";
    /**
     * The one id shared by the builder, the builders map and Router's lookups; events for any
     * other id are dropped.
     */
    private static final long ID = 4242L;

    private CloudStub cloud;
    private HandlerThread serviceThread;
    private JNILib2 jni;
    private FulongAccount account;

    /**
     * Concurrent collections because the listener and Router run on the builder's and the service
     * thread while the test thread reads them.
     */
    private final Map<Long, BuildErrors> builders = new ConcurrentHashMap<>();
    private final Map<Long, BaseSession> sessions = new ConcurrentHashMap<>();
    private final List<BuildErrors.BuilderStatus> statuses = new CopyOnWriteArrayList<>();
    /**
     * Volatile so waitFor's failure message on the test thread sees the latest result.
     */
    private volatile BuildErrors.BuilderResult lastResult;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudStub();
        // start returns the base URL, used both by the account and by the HTTP sign-in.
        final String base = cloud.start(0);
        account = new FulongContext.Builder().setBaseUrl(base).setUuid("test-device-uuid").build();
        // The token must be on the account before the builder asks the client provider for it.
        account.getSession().setAccessToken(signIn(base, "RMM-7Q2K-4821", "test-device-uuid"));

        serviceThread = new HandlerThread("CServiceThread");
        serviceThread.start();
        final Context context = RuntimeEnvironment.getApplication();
        // JNILib2 delivers its events on this thread's looper, to Router.
        jni = new JNILib2(serviceThread.getLooper(), context, new Router(), null);
        // Prepared once, before any connector uses it.
        jni.prepare();
    }

    @After
    public void tearDown() {
        // Sessions are stopped before JNILib2 is released.
        for (BaseSession session : sessions.values()) {
            session.stop();
        }
        jni.release();
        // quitSafely lets messages already queued on the thread run before it ends.
        serviceThread.quitSafely();
        cloud.stop();
        // Runs work still posted to the main looper so it does not spill into the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Posts the launch code as the password of a form sign-in and digs the access token out of
     * data.user.jwt_tokens.access_token. An error status makes getInputStream throw, which fails
     * setUp.
     */
    private static String signIn(String base, String code, String devUuid) throws Exception {
        final HttpURLConnection connection = (HttpURLConnection) new URL(base + "api/v2/user/verify").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            // The code is URL-encoded; the username and device uuid go in as they are.
            out.write(("username=test&password=" + URLEncoder.encode(code, "UTF-8") + "&dev_uuid=" + devUuid)
                    .getBytes(StandardCharsets.UTF_8));
        }
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(body);
        }
        return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonObject("user").getAsJsonObject("jwt_tokens").get("access_token").getAsString();
    }

    /**
     * Category 9 with the link token as host name and the password as relay code, as a launch link
     * produces; the config starts from copyOf(null), with session type 0 and RMM mode on.
     */
    private BuildErrors startConnector(String password) {
        final ServerBean server = new ServerBean();
        server.setHostname(LINK_TOKEN);
        server.setCategory(9);
        server.setRelayCode(password);
        final SessionConfig config = SessionConfig.Builder.copyOf(null).setSessionType(0).setRmmMode(true).build();
        final BuildErrors builder = SessionBuilderFactory.get(0)
                .setId(ID)
                .setType(0)
                .setJniClient(jni)
                .setServerBean(server)
                .setListener(new BuildErrors.BuilderListener() {
                    @Override
                    public void onBuilderStatus(long id, BuildErrors.BuilderStatus status, BuildErrors.BuilderResult result) {
                        statuses.add(status);
                        // Overwritten on every report, so it always holds the result of the newest
                        // one.
                        lastResult = result;
                    }

                    @Override
                    public void onBuilderProgress(long id, int event, long value, ServerBean server, SessionConfig option) {
                    }

                    @Override
                    public IBinder asBinder() {
                        // Null because the listener is only used within this process.
                        return null;
                    }
                })
                .setSessionConfig(config)
                .setClientInfo(new ClientInfoBean.Builder().setDeviceName("test").build())
                .setContext(RuntimeEnvironment.getApplication())
                .setClientProvider(() -> account)
                .setUserCredentials("test", "")
                .setAccount(new AccountItem.Builder().setUserName("test").build())
                .build();
        // Registered before start so Router can find the builder when JNILib2's first event
        // arrives.
        builders.put(ID, builder);
        builder.start();
        return builder;
    }

    /**
     * Polls every 20 milliseconds for up to 20 seconds; reaching another status does not end the
     * wait early, and the final assertion prints all statuses and the last result.
     */
    private void waitFor(BuildErrors.BuilderStatus status) throws InterruptedException {
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!statuses.contains(status) && System.nanoTime() < end) {
            Thread.sleep(20);
        }
        assertTrue("statuses " + statuses + ", last " + lastResult, statuses.contains(status));
    }

    @Test
    public void linkWithTheComputersPasswordGivesADesktopSession() throws Exception {
        startConnector(PASSWORD);

        waitFor(BuildErrors.BuilderStatus.FINISH);
        // READY is reported from the builder's thread and FINISH from the one that took the session,
        // so the two reports may come in either order
        assertTrue(statuses.toString(), statuses.contains(BuildErrors.BuilderStatus.READY));
        // Router put the session in the map before stopping the builder, so it is there once
        // FINISH was seen.
        final BaseSession session = sessions.get(ID);
        assertNotNull(session);
        assertTrue(session instanceof SessionDesktop);
        // The computer's uid comes from the cloud's answer, not from anything the test set on the
        // server bean.
        assertEquals("7d3f0c1e-5b2a-4e8f-9a61-2c4b8e0f1a11", session.serverBean.getMacUid());
        assertEquals(9, session.serverBean.getCategory());
        // The connect went through the service token request at CloudStub.
        assertTrue(cloud.getReceived().toString().contains("POST /api/v2/service_token"));
    }

    @Test
    public void wrongPasswordGivesTheAuthFailure() throws Exception {
        startConnector("not-the-password");

        // A rejected password pauses the builder instead of finishing it.
        waitFor(BuildErrors.BuilderStatus.PAUSE);
        assertEquals(BuildErrors.BuilderError.ERROR_AUTH_FAILED, lastResult.error);
        // The ack the native core returned is passed through in the result.
        assertEquals(Integer.valueOf(JNILib2.ACK_WRONG_PASSWORD), lastResult.ack);
        // No session was ever added, so Router filled nothing.
        assertTrue(sessions.isEmpty());
        // The paused builder is still running, so the test stops it here.
        builders.get(ID).stop(true);
    }

    @Test
    public void aBusyComputerNamesTheClientWithTheLatestSession() {
        // the cloud's list of the clients in session with the computer, as it answers a busy connect
        final List<FulongClientSessionsJson> clients = GsonHolder.getGson().fromJson("["
                + "{\"src_uuid\":\"tablet\",\"sessions\":[]},"
                + "{\"src_uuid\":\"laptop\",\"sessions\":[{\"start_time\":\"2026-03-02 09:15:00\"}]},"
                + "{\"src_uuid\":\"phone\",\"sessions\":[{\"start_time\":\"2026-03-02 10:40:00\"}]}]",
                new TypeToken<List<FulongClientSessionsJson>>() {}.getType());

        // The tablet has no sessions and the phone's start time is later than the laptop's, so the
        // phone is picked.
        assertEquals("phone", new ServiceTokenTask.LatestSessionPicker().pickSrcUuid(clients));
    }

    /**
     * The native events the connect needs, routed as ClientService does: the auth result to the
     * builder, an added session from the builder into the session map, then the builder finishes.
     */
    private class Router implements JNILib2.NativeEventListener {
        @Override
        public void onSessionStart(long id, int state, @NonNull BuildErrors.AuthInfo authInfo,
                                   @NonNull ServerInfoBean serverInfo, @Nullable ConnBenchmark benchmark) {
            // The auth result goes to the builder registered under the event's id; an unknown id
            // is ignored.
            final BuildErrors builder = builders.get(id);
            if (builder != null) {
                builder.updateSessionInfo(state, authInfo, serverInfo, benchmark);
            }
        }

        @Override
        public void onSessionAdded(long id, ServerInfoBean serverInfo) {
            // Events for ids without a builder are dropped.
            final BuildErrors builder = builders.get(id);
            if (builder == null) {
                return;
            }
            try {
                // getSession can block, which is why InterruptedException is caught.
                final BaseSession session = builder.getSession();
                if (session != null) {
                    // The session goes into the map first, then stop(false) lets the builder
                    // report FINISH, so a test that saw FINISH finds the session.
                    sessions.put(id, session);
                    builder.stop(false);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the catch cleared.
                Thread.currentThread().interrupt();
            }
        }

        /**
         * The connect needs none of the events below; they are accepted and ignored.
         */
        @Override
        public void onConnectorEvent(long id, int event, long progress) {
        }

        @Override
        public void onFileClient(long id, FileClient.Client client) {
        }

        @Override
        public void onSessionRemoved(long id) {
        }

        @Override
        public void onSessionOpened(long id) {
        }

        @Override
        public void onSessionPaused(long id) {
        }

        @Override
        public void onSessionResumed(long id) {
        }

        @Override
        public void onSessionDisconnected(long id, @NonNull SessionEof eof) {
        }

        @Override
        public void onSessionAcked(long id) {
        }

        @Override
        public void onSessionCheck(long stamp) {
        }

        @Override
        public void onSessionEvent(long id) {
        }

        @Override
        public void onServiceReady() {
        }

        @Override
        public void onSessionPacket(long id, int type, byte[] bytes) {
        }

        @Override
        public void onSessionCommand(long id, byte[] bytes) {
        }

        @Override
        public void onSessionInput(long id, byte[] bytes) {
        }

        @Override
        public void onSessionResponse(long id, int cmd, int resp, byte[] msg) {
        }

        @Override
        public void onSessionCallback(long id, int what, long pts) {
        }

        @Override
        public void onConfigBytes(long id, byte[] bytes) {
        }

        @Override
        public void onChatMessage(long id, byte[] bytes) {
        }

        @Override
        public void onLegacyCommand(long id, SessionCmdBean cmd) {
        }

        @Override
        public void onVideoEvent(long id, long pts, int key1, int key2) {
        }

        /**
         * No video sink, audio sink or file utilities are given, and the capture format is 0,
         * because the tests never open the session's streams.
         */
        @Override
        public VideoSink getVideoSink(long id) {
            return null;
        }

        @Override
        public AudioSink getAudioSink(long id, int streamType) {
            return null;
        }

        @Override
        public int getCaptureFormat(long id, long userdata, int isDefaultFormat) {
            return 0;
        }

        @Override
        public void onClipboard(long id, long result, SessionClipData[] items) {
        }

        @Override
        public void onFileUpload(long id, byte[] taskId, byte[] fileId, long fileSize, long transferredSize, int error) {
        }

        @Override
        public void onFileDownload(long id, byte[] taskId, byte[] fileId, long fileSize, long transferredSize, int error) {
        }

        @Override
        public FileUtils getFileUtils(long id) {
            return null;
        }
    }
}
