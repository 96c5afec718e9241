package com.galsario.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.audio.AudioManager2;
import com.galsario.remote.audio.AudioSink;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ConnBenchmark;
import com.galsario.remote.bean.PointerEvent;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.clipboard.SessionClipData;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.filemanager.FileUtils;
import com.galsario.remote.security.Sha1Utils;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.session.builder.BuildErrors;
import com.galsario.remote.session.builder.SessionEof;
import com.galsario.remote.session.builder.SessionMessageSink;
import com.galsario.remote.session.builder.task.ConnStateTask;
import com.galsario.remote.session.input.key.SessionKeyPacket;
import com.galsario.remote.session.input.stylus.SessionStylusBean;
import com.galsario.remote.utils.AuthKeyUtils;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.stream.VideoSink;

import com.google.gson.JsonObject;

import stubs.cloud.CloudStub;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STAND-IN for the bridge to the native remote-desktop core (libjnilib2), which can't be had here.
 * It does in Java what the core's callers wait for: a create/connect call checks the session's
 * auth key against the key the remote computer expects (built the same way from its session
 * password, which is the token the cloud's service token names for the computer, kept in the
 * bean's share token) and answers on the given Looper with
 * onSessionStart (state 6 = authenticated, state 4 + BUILDER_ERROR_AUTH with ack 1 = refused), then
 * onSessionAdded and onSessionOpened. What the computer requires besides is read from its entry in
 * the cloud data (CloudStub.computerOf, by that token), checked in this order: "offline": true
 * answers ack 2; "os_user"/"os_password" must be sent as the bean's OS account and password, else
 * ack 12 (no or another user) or ack 18 (wrong password), and right ones with "os_credentials"
 * "expired" or "invalid" answer ServerInfoBean.error 4 or 5; a "security_code" must be sent as the
 * bean's personal code (SHA-1 of the code typed), else ack 13 (the app clears the code when OS
 * credentials come, so they are checked first). The code never shows this data's format; these
 * field names are the stand-in's own, the plainest. Pause/resume/stop answer with the matching
 * callbacks. Keys,
 * pointer, clipboard and commands are logged (slf4j) and kept in {@link #getSentLog()}; a settings
 * command (frame rate, video quality, cursor, blank screen, keyboard lock) is applied to the remote
 * side's settings, which come back whole as a settings packet (onSessionPacket type 246, JSON).
 * Video: startVideo pushes the stream's format and a frame of the remote screen (plain mid-grey
 * RGBA) into the session's video sink; stopVideo (the frame was taken) brings the next one, at
 * most about 30 a second. The pull calls give the same screen as an I420 frame. An opened session
 * reports its clipboard channel up (session callback 3). Sound: sendTrace holds the remote sound
 * back (the app muted it) and a sendPause after it lets the sound play again (SessionDesktop's
 * audio controller pairs them so) instead of pausing the session. What the remote computer's side does is
 * played by remoteCopy (its user copies text), remoteAccessStatus (its user is asked to let the
 * viewer in, and answers) and remoteDisconnect (it ends the session).
 */
public class JNILib2 {
    private static final Logger logger = LoggerFactory.getLogger("ST-JNI");

    /** Auth state reported with onSessionStart when the remote side accepted the key. */
    public static final int STATE_AUTHENTICATED = 6;
    /** Auth state reported with onSessionStart when the remote side refused the key. */
    public static final int STATE_AUTH_RESULT = 4;
    /** ack of a refused session key (wrong session password). */
    public static final int ACK_WRONG_PASSWORD = 1;
    /** ack of a computer that is offline or refuses connections. */
    public static final int ACK_OFFLINE = 2;
    /** ack of missing or wrong OS credentials (user name); of a wrong OS password. */
    public static final int ACK_OS_CREDENTIALS = 12;
    public static final int ACK_OS_PASSWORD = 18;
    /** ack of a missing or wrong security code. */
    public static final int ACK_SECURITY_CODE = 13;
    /** ServerInfoBean.error of OS credentials that are right but expired, or invalid. */
    public static final int ERROR_OS_EXPIRED = 4;
    public static final int ERROR_OS_INVALID = 5;
    /** onSessionPacket type of the remote side's settings (SrsSettings as JSON). */
    public static final int PACKET_SETTINGS = 246;
    /** onSessionPacket type of a session event (JSON). */
    public static final int PACKET_EVENT = 249;

    /** Screen size of the stand-in remote computer. */
    public static final int REMOTE_WIDTH = 1920;
    public static final int REMOTE_HEIGHT = 1080;

    private static final int SENT_LOG_SIZE = 200;
    /** The remote computer answers after a network round trip. */
    private static final long ROUND_TRIP_MS = 100;
    private static final long FRAME_INTERVAL_MS = 33;
    private static ByteBuffer screen;
    /** The core that holds each session, for what the remote side does (remoteCopy, remoteDisconnect). */
    private static final Map<Long, JNILib2> cores = new ConcurrentHashMap<>();
    private static final List<String> sentLog = new ArrayList<>();

    /**
     * Callbacks of the native core, as ClientService implements them.
     */
    public interface NativeEventListener {
        void onSessionStart(long id, int state, @NonNull BuildErrors.AuthInfo authInfo,
                            @NonNull ServerInfoBean serverInfo, @Nullable ConnBenchmark benchmark);

        void onConnectorEvent(long id, int event, long progress);

        void onFileClient(long id, FileClient.Client client);

        void onSessionAdded(long id, ServerInfoBean serverInfo);

        void onSessionRemoved(long id);

        void onSessionOpened(long id);

        void onSessionPaused(long id);

        void onSessionResumed(long id);

        void onSessionDisconnected(long id, @NonNull SessionEof eof);

        void onSessionAcked(long id);

        void onSessionCheck(long stamp);

        void onSessionEvent(long id);

        void onServiceReady();

        void onSessionPacket(long id, int type, byte[] bytes);

        void onSessionCommand(long id, byte[] bytes);

        void onSessionInput(long id, byte[] bytes);

        void onSessionResponse(long id, int cmd, int resp, byte[] msg);

        void onSessionCallback(long id, int what, long pts);

        void onConfigBytes(long id, byte[] bytes);

        void onChatMessage(long id, byte[] bytes);

        void onLegacyCommand(long id, SessionCmdBean cmd);

        void onVideoEvent(long id, long pts, int key1, int key2);

        VideoSink getVideoSink(long id);

        AudioSink getAudioSink(long id, int streamType);

        int getCaptureFormat(long id, long userdata, int isDefaultFormat);

        void onClipboard(long id, long result, SessionClipData[] items);

        void onFileUpload(long id, byte[] taskId, byte[] fileId, long fileSize, long transferredSize, int error);

        void onFileDownload(long id, byte[] taskId, byte[] fileId, long fileSize, long transferredSize, int error);

        FileUtils getFileUtils(long id);
    }

    /** One native session: the server it was opened to and the remote screen size. */
    private static final class NativeSession {
        final ServerBean server;
        final int width;
        final int height;
        boolean added;
        long pts;
        // the remote side's settings
        int fps = 30;
        Integer videoQuality;
        boolean showCursor = true;
        boolean blankScreen;
        boolean keyboardLock;
        // sendTrace holds the remote sound back (the app muted it); the next sendPause lets it play again
        boolean traced;
        // the round trip to the remote computer in ms, as a benchmark measures it
        int ping;

        NativeSession(ServerBean server, int width, int height) {
            this.server = server;
            this.width = width;
            this.height = height;
        }

        /**
         * Applies a settings command as SessionDesktop sends it (plugin 0): type 2 frame rate
         * (lparam), 3 cursor (wparam), 0x17 with wparam 6 blank screen, 7 keyboard lock, 11 video
         * quality (lparam). False for any other command.
         */
        boolean applySetting(SessionCmdBean cmd) {
            if (cmd.getPluginId() != 0) {
                return false;
            }
            switch (cmd.getMsgType()) {
                case 2:
                    fps = cmd.getLparam();
                    return true;
                case 3:
                    showCursor = cmd.getWparam() != 0;
                    return true;
                case 0x17:
                    switch (cmd.getWparam()) {
                        case 6:
                            blankScreen = cmd.getLparam() != 0;
                            return true;
                        case 7:
                            keyboardLock = cmd.getLparam() != 0;
                            return true;
                        case 11:
                            videoQuality = cmd.getLparam();
                            return true;
                        default:
                            return false;
                    }
                default:
                    return false;
            }
        }

        byte[] settingsJson() {
            final JsonObject json = new JsonObject();
            json.addProperty("fps", fps);
            if (videoQuality != null) {
                json.addProperty("videoQuality", videoQuality);
            }
            json.addProperty("showFlag", showCursor);
            json.addProperty("blankScreen", blankScreen);
            json.addProperty("keyboardLock", keyboardLock);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        }
    }

    private final Handler handler;
    private final NativeEventListener listener;
    private final Map<Long, NativeSession> sessions = new ConcurrentHashMap<>();
    private volatile boolean prepared;
    private SessionMessageSink chatDispatcher;

    public JNILib2(@NonNull Looper looper, @NonNull Context context, @NonNull NativeEventListener listener,
                   @Nullable AudioManager2.DisplayChangeListener displayListener) {
        this.handler = new Handler(looper);
        this.listener = listener;
    }

    /** What the app asked the core to send, oldest first (at most the last 200 entries). */
    public static List<String> getSentLog() {
        synchronized (sentLog) {
            return new ArrayList<>(sentLog);
        }
    }

    public static void clearSentLog() {
        synchronized (sentLog) {
            sentLog.clear();
        }
    }

    private static void sent(long sid, String what, Object value) {
        final String entry = sid + " " + what + (value != null ? " " + value : "");
        logger.debug("send {}", entry);
        synchronized (sentLog) {
            if (sentLog.size() >= SENT_LOG_SIZE) {
                sentLog.remove(0);
            }
            sentLog.add(entry);
        }
    }

    // service

    public void prepare() {
        logger.info("prepare");
        prepared = true;
    }

    public void startInput(int threads) {
        logger.info("startInput:{}", threads);
    }

    public void setProxy(String host, int port, String auth) {
        logger.info("setProxy {}:{}", host, port);
    }

    public void setOption(ClientService.BackgroundOption option, int value) {
        logger.info("setOption {}={}", option, value);
    }

    public void setChatDispatcher(SessionMessageSink dispatcher) {
        this.chatDispatcher = dispatcher;
    }

    public void stopSocket() {
        logger.info("stopSocket");
        for (Long sid : new ArrayList<>(sessions.keySet())) {
            closeSession(sid, SessionEof.NORMAL_EOF);
        }
    }

    public void release() {
        logger.info("release");
        prepared = false;
        handler.removeCallbacksAndMessages(null);
    }

    // connect

    /**
     * Opens a session to the server under the given id and answers asynchronously. Returns the
     * id, or 0 when the core is not prepared or the server has no auth key.
     */
    public long createSession(@NonNull ServerBean server, @NonNull SessionConnectOption option, long id,
                              @Nullable ClientInfoBean clientInfo) {
        logger.info("createSession id:{}, server:{}", id, server.describe());
        if (!prepared || id == 0 || server.getMacAuthKey() == null) {
            logger.warn("createSession refused, prepared:{}, key:{}", prepared, server.getMacAuthKey() != null);
            return 0;
        }
        sessions.put(id, new NativeSession(server, REMOTE_WIDTH, REMOTE_HEIGHT));
        cores.put(id, this);
        authenticate(id, server);
        return id;
    }

    /** Authenticates an existing session again (a resumed connect with new credentials). */
    public boolean connectSession(Long sessionId, @NonNull ServerBean server, @NonNull SessionConnectOption option) {
        logger.info("connectSession id:{}", sessionId);
        final NativeSession session = sessionId != null ? sessions.get(sessionId) : null;
        if (session == null || server.getMacAuthKey() == null) {
            return false;
        }
        authenticate(sessionId, server);
        return true;
    }

    /**
     * Drops a connect that did not give a session yet; a session already added belongs to the
     * service and ends with sendStop.
     */
    public void disconnectSession(Long sessionId) {
        logger.info("disconnectSession id:{}", sessionId);
        final NativeSession session = sessionId != null ? sessions.get(sessionId) : null;
        if (session != null && !session.added) {
            closeSession(sessionId, SessionEof.NORMAL_EOF);
        }
    }

    /**
     * The remote computer's check: the key the client built must equal the key built the same way
     * from the computer's own session password (the cloud's token for it). A computer that forces
     * authentication (force-auth flags) also takes its password as the bean's ticket, the SHA-1
     * of the password the user typed when asked for it. A computer reached without a cloud token
     * takes any key. The answer comes after a round trip, as over a network: a dialog that asked
     * for what was sent is gone by then (the app sends before it removes the dialog).
     */
    private void authenticate(final long id, @NonNull ServerBean server) {
        try {
            Thread.sleep(ROUND_TRIP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        final String expected = server.getShareToken();
        boolean accepted = true;
        if (expected != null) {
            byte[] expectedKey = null;
            try {
                final ServerBean remote = (ServerBean) server.clone();
                remote.setRelayCode(expected);
                expectedKey = AuthKeyUtils.AuthKey.AuthKeyBuilder
                        .create(ConnStateTask.getAuthType(remote), remote)
                        .setSalt(remote.getTicket())
                        .build().get();
            } catch (Exception e) {
                logger.warn("expected key failed:", e);
            }
            accepted = expectedKey != null && Arrays.equals(expectedKey, server.getMacAuthKey());
            if (!accepted && server.getMacForceAuth() != 0 && server.getTicket() != null) {
                try {
                    accepted = Arrays.equals(Sha1Utils.digest(expected.getBytes()), server.getTicket());
                } catch (Exception e) {
                    logger.warn("ticket check failed:", e);
                }
            }
        }
        final JsonObject computer = CloudStub.computerOf(expected);
        int ack = accepted ? 0 : ACK_WRONG_PASSWORD;
        int error = 0;
        if (computer != null && computer.has("offline") && computer.get("offline").getAsBoolean()) {
            ack = ACK_OFFLINE;
        } else if (accepted && computer != null && computer.has("os_user")) {
            if (!computer.get("os_user").getAsString().equals(server.getMacOsAcct())) {
                ack = ACK_OS_CREDENTIALS;
            } else if (!computer.get("os_password").getAsString().equals(server.getMacOsPwd())) {
                ack = ACK_OS_PASSWORD;
            } else if (computer.has("os_credentials")) {
                error = "expired".equals(computer.get("os_credentials").getAsString()) ? ERROR_OS_EXPIRED : ERROR_OS_INVALID;
            }
        }
        if (ack == 0 && error == 0 && computer != null && computer.has("security_code")) {
            try {
                final byte[] code = Sha1Utils.sha1(computer.get("security_code").getAsString().getBytes());
                ack = Arrays.equals(code, server.getMacPersonalCode()) ? 0 : ACK_SECURITY_CODE;
            } catch (Exception e) {
                logger.warn("security code check failed:", e);
                ack = ACK_SECURITY_CODE;
            }
        }
        accepted = ack == 0 && error == 0;
        final NativeSession session = sessions.get(id);
        if (accepted) {
            final ServerInfoBean info = serverInfo(id, 0, null, session);
            post(() -> listener.onSessionStart(id, STATE_AUTHENTICATED, BuildErrors.AuthInfo.BUILDER_ERROR_NONE, info, null));
            post(() -> {
                final NativeSession s = sessions.get(id);
                if (s != null && !s.added) {
                    s.added = true;
                    listener.onSessionAdded(id, info);
                    listener.onSessionOpened(id);
                    // the clipboard channel is up (session callback 3)
                    listener.onSessionCallback(id, 3, id);
                }
            });
        } else {
            logger.info("session id:{} refused, ack:{} error:{}", id, ack, error);
            final ServerInfoBean info = serverInfo(id, ack, ack == ACK_WRONG_PASSWORD ? "wrong session password" : null, session);
            setField(info, "error", error);
            post(() -> listener.onSessionStart(id, STATE_AUTH_RESULT, BuildErrors.AuthInfo.BUILDER_ERROR_AUTH, info, null));
        }
    }

    private void closeSession(long id, SessionEof eof) {
        cores.remove(id, this);
        final NativeSession session = sessions.remove(id);
        if (session != null && session.added) {
            // the core reports its statistics of the session with the end
            final SessionEof end = new SessionEof.Builder().setReason(eof.reason).setSrsError(eof.srsError)
                    .setMessage(eof.message).setBenchmark(new BenchmarkBean()).build();
            post(() -> {
                listener.onSessionDisconnected(id, end);
                listener.onSessionRemoved(id);
            });
        }
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    /**
     * ServerInfoBean's fields are final and are filled by the core, as JNI does, by field.
     */
    private static ServerInfoBean serverInfo(long id, int ack, String message, @Nullable NativeSession session) {
        final ServerInfoBean info = new ServerInfoBean();
        setField(info, "id", id);
        setField(info, "ack", ack);
        setField(info, "message", message);
        if (session != null) {
            setField(info, "width", session.width);
            setField(info, "height", session.height);
            setField(info, "type", session.server.getMacServerType());
            setField(info, "displayCnt", 1);
        }
        return info;
    }

    private static void setField(Object target, String name, Object value) {
        try {
            final Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("ServerInfoBean." + name, e);
        }
    }

    // session

    public void sendStart(long sid) {
        sent(sid, "start", null);
    }

    public void sendPause(long sid) {
        sent(sid, "pause", null);
        final NativeSession session = sessions.get(sid);
        if (session != null && session.traced) {
            session.traced = false;
        } else if (session != null) {
            post(() -> listener.onSessionPaused(sid));
        }
    }

    public void sendResume(long sid) {
        sent(sid, "resume", null);
        if (sessions.containsKey(sid)) {
            post(() -> listener.onSessionResumed(sid));
        }
    }

    public void sendStop(long sid) {
        sent(sid, "stop", null);
        closeSession(sid, SessionEof.NORMAL_EOF);
    }

    public void sendTrace(long sid) {
        sent(sid, "trace", null);
        final NativeSession session = sessions.get(sid);
        if (session != null) {
            session.traced = true;
        }
    }

    /** Measures the session: its ping is the round trip the remote side plays (remoteLatency). */
    public void sendBenchmark(long sid, BenchmarkBean benchmark) {
        sent(sid, "benchmark", null);
        final NativeSession session = sessions.get(sid);
        if (session != null) {
            benchmark.ping.value = session.ping;
        }
    }

    public void sendJsonCommand(long sid, String json) {
        sent(sid, "json", json);
    }

    public void sendData(long sid, SessionDataBean data) {
        sent(sid, "data", data);
    }

    public void sendCommand(long sid, SessionCmdBean cmd) {
        sent(sid, "command", cmd);
        final NativeSession session = sessions.get(sid);
        if (session != null && session.applySetting(cmd)) {
            final byte[] settings = session.settingsJson();
            post(() -> listener.onSessionPacket(sid, PACKET_SETTINGS, settings));
        }
    }

    public void sendKeyPacket(long sid, SessionKeyPacket packet) {
        sent(sid, "key", packet);
    }

    public void sendPointerEvent(long sid, PointerEvent event) {
        sent(sid, "pointer", event);
    }

    public void sendString(long sid, String text) {
        sent(sid, "string", text);
    }

    public void sendOption(long sid, ClientService.CommandOption option, int value) {
        sent(sid, "option", option + "=" + value);
    }

    public boolean sendCommandFlag(long sid, int flag) {
        sent(sid, "flag", flag);
        return sessions.containsKey(sid);
    }

    public void sendClipboard(long sid, SessionClipData[] items) {
        sent(sid, "clipboard", items != null ? Arrays.toString(items) : null);
    }

    public void sendStylus(long sid, SessionStylusBean stylus) {
        sent(sid, "stylus", stylus);
    }

    public void sendAudioFormat(long sid, AudioFormat format) {
        sent(sid, "audioFormat", format);
    }

    // video

    /**
     * Fills the stream's format: the remote screen's size. False for an unknown session.
     */
    public boolean getVideoFormat(long sid, @NonNull VideoFormat format, int streamIndex) {
        final NativeSession session = sessions.get(sid);
        if (session == null) {
            return false;
        }
        format.width = session.width;
        format.height = session.height;
        return true;
    }

    /**
     * Writes one plain mid-grey I420 frame of the remote screen's size (as much as fits) and
     * describes it in info. Nothing is written for an unknown session.
     */
    public void readVideoBuffer(long sid, @NonNull ByteBuffer data, @NonNull VideoBufferInfo info, int streamIndex) {
        final NativeSession session = sessions.get(sid);
        if (session == null) {
            info.size = 0;
            return;
        }
        final int frameSize = session.width * session.height * 3 / 2;
        final int size = Math.min(frameSize, data.remaining());
        final int offset = data.position();
        for (int i = 0; i < size; i++) {
            data.put((byte) 0x80);
        }
        data.position(offset);
        info.offset = offset;
        info.size = size;
        info.flags = 1;
        info.pts = session.pts;
        session.pts += 33_333;
    }

    public void startVideo(long sid, int streamId) {
        sent(sid, "startVideo", streamId);
        post(() -> {
            final NativeSession session = sessions.get(sid);
            final VideoSink sink = session != null ? listener.getVideoSink(sid) : null;
            if (sink == null) {
                return;
            }
            final VideoFormat format = new VideoFormat();
            format.width = session.width;
            format.height = session.height;
            sink.onFormat(streamId, format);
            pushFrame(sid, streamId);
        });
    }

    public void stopVideo(long sid, int streamId) {
        sent(sid, "stopVideo", streamId);
        handler.postDelayed(() -> pushFrame(sid, streamId), FRAME_INTERVAL_MS);
    }

    /**
     * One RGBA frame of the remote screen (row by row, no padding) into the session's sink.
     */
    private void pushFrame(long sid, int streamId) {
        final NativeSession session = sessions.get(sid);
        final VideoSink sink = session != null ? listener.getVideoSink(sid) : null;
        if (sink == null) {
            return;
        }
        final ByteBuffer frame = screen(session.width, session.height);
        final VideoBufferInfo info = new VideoBufferInfo();
        info.flags = 1;
        info.offset = 0;
        info.size = frame.remaining();
        info.pts = session.pts;
        session.pts += FRAME_INTERVAL_MS * 1000;
        sink.onBuffer(streamId, info, frame);
    }

    private static synchronized ByteBuffer screen(int width, int height) {
        if (screen == null || screen.capacity() != width * height * 4) {
            screen = ByteBuffer.allocate(width * height * 4);
            for (int i = 0; i < width * height; i++) {
                screen.put((byte) 0x80).put((byte) 0x80).put((byte) 0x80).put((byte) 0xFF);
            }
            screen.flip();
        }
        return screen.duplicate();
    }

    // the remote computer's side

    /**
     * The remote computer's user copies text: the core hands it to the app as a clipboard
     * callback. False when no core holds the session.
     */
    public static boolean remoteCopy(long sid, @NonNull String text) {
        final JNILib2 core = cores.get(sid);
        if (core == null) {
            return false;
        }
        final SessionClipData[] items = {SessionClipData.newTextClip(text)};
        core.post(() -> core.listener.onClipboard(sid, 0, items));
        return true;
    }

    /**
     * The remote computer's user is asked for access, or answers: the core reports the access
     * status as a session event ({"uacStatus"}). False when no core holds the session.
     */
    public static boolean remoteAccessStatus(long sid, int status) {
        final JNILib2 core = cores.get(sid);
        if (core == null) {
            return false;
        }
        final byte[] event = ("{\"uacStatus\":" + status + "}").getBytes(StandardCharsets.UTF_8);
        core.post(() -> core.listener.onSessionPacket(sid, PACKET_EVENT, event));
        return true;
    }

    /**
     * The remote computer asks for the login to its account (1) or drops the request (0): the core
     * hands on its "updateAutoLogin" command. False when no core holds the session.
     */
    public static boolean remoteAutoLogin(long sid, int autoLogin) {
        final JNILib2 core = cores.get(sid);
        if (core == null) {
            return false;
        }
        final byte[] command = ("{\"command\":\"updateAutoLogin\",\"autoLogin\":" + autoLogin + "}")
                .getBytes(StandardCharsets.UTF_8);
        core.post(() -> core.listener.onSessionCommand(sid, command));
        return true;
    }

    /**
     * The remote computer gives the session a new log id: the core reports it as session callback
     * 3, as at connect. False when no core holds the session.
     */
    public static boolean remoteLogId(long sid, long logId) {
        final JNILib2 core = cores.get(sid);
        if (core == null) {
            return false;
        }
        core.post(() -> core.listener.onSessionCallback(sid, 3, logId));
        return true;
    }

    /**
     * The network to the remote computer gets slow or fast again: benchmarks measure this round
     * trip in ms from now on. False when no core holds the session.
     */
    public static boolean remoteLatency(long sid, int ms) {
        final JNILib2 core = cores.get(sid);
        final NativeSession session = core != null ? core.sessions.get(sid) : null;
        if (session == null) {
            return false;
        }
        session.ping = ms;
        return true;
    }

    /**
     * The remote side ends the session (its user disconnects the viewer): the core reports the
     * disconnect with the given reason and removes the session. False when no core holds it.
     */
    public static boolean remoteDisconnect(long sid, int reason) {
        final JNILib2 core = cores.get(sid);
        if (core == null) {
            return false;
        }
        core.closeSession(sid, new SessionEof.Builder().setReason(reason).build());
        return true;
    }
}
