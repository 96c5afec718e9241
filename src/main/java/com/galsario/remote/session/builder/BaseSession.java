/*
 * Holds the per-connection state of one remote session and is the base that concrete session types
 * extend through SessionBuilder subclasses. The constructor copies identity, the native client
 * handle and the server beans from a builder, and derives a tracking SessionContext and a
 * SessionState from them. Outgoing traffic goes straight to JNILib2 keyed by sessionId, and each
 * send is dropped with a warning when no client was set. Incoming commands and data wait in two
 * unbounded queues that stop() empties. Remote JSON commands and key events update the shared
 * SessionState and report changes through listener callbacks, while subclasses override the empty
 * hooks.
 */
package com.galsario.remote.session.builder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.Capability;
import com.galsario.fulong.GsonHolder;
import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.BundleParams;
import com.galsario.remote.bean.CommandJsonBean;
import com.galsario.remote.bean.DataEventBean;
import com.galsario.remote.bean.PointerEvent;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.bean.SessionMessages;
import com.galsario.remote.clipboard.SessionClipData;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.session.SessionBitUtil;
import com.galsario.remote.session.TrackingContext;
import com.galsario.remote.session.builder.task.TaskHost;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.FileOperationViewModel;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.FileTransferViewModel;
import com.galsario.remote.session.input.key.SessionKeyPacket;
import com.galsario.remote.session.tracking.KeyStateTracker;
import com.galsario.remote.session.tracking.SessionContext;
import com.galsario.remote.utils.CategoryUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.BitSet;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseSession {

    /**
     * Lifecycle value kept in the public status field; isSessionActive counts START, PAUSED and
     * RESUME as active and treats INITILIZED and STOP as inactive.
     */
    public enum SessionStatus {
        STATUS_SESSION_INITILIZED,
        STATUS_SESSION_STOP,
        STATUS_SESSION_START,
        STATUS_SESSION_PAUSED,
        STATUS_SESSION_RESUME
    }

    /**
     * Source retention means the compiler discards this annotation, so it only marks code for
     * people and tools reading the source.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SessionHookMarker {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SessionConnectMarker {
    }


    /**
     * Hook points numbered 0 to 12 in sequence, with ENDED as the last value.
     */
    public static final int SESSION_CONN_HOOK_BEFORE_CONN_INFO = 0;
    public static final int SESSION_CONN_HOOK_BEFORE_CONN_READY = 1;
    public static final int SESSION_CONN_HOOK_BEFORE_NONP2P = 2;
    public static final int SESSION_CONN_HOOK_BEFORE_LOCAL = 3;
    public static final int SESSION_CONN_HOOK_BEFORE_P2P = 4;
    public static final int SESSION_CONN_HOOK_BEFORE_RELAY = 5;
    public static final int SESSION_CONN_HOOK_BEFORE_RELAYT = 6;
    public static final int SESSION_CONN_HOOK_BEFORE_RELAYW = 7;
    public static final int SESSION_CONN_HOOK_BEFORE_QUIC_DIRECT = 8;
    public static final int SESSION_CONN_HOOK_BEFORE_QUIC_TURN = 9;
    public static final int SESSION_CONN_HOOK_BEFORE_QUIC_ROUTE = 10;
    public static final int SESSION_CONN_HOOK_BEFORE_LOCAL_QUIC = 11;
    public static final int SESSION_CONN_HOOK_ENDED = 12;

    /**
     * Each entry carries a short tag, a numeric code, a level that getLevel returns and
     * resolveConnectType uses, and a display label. RELAY and RELAY_TUNNEL share code 201, level 6
     * and label, so only the tag tells them apart, and all three QUIC types share level 11.
     */
    public enum ConnectionType {
        SESSION_CONN_TYPE_NONE("N/A", 0, 1, "N/A"),
        SESSION_CONN_TYPE_LOCAL_SSL("LANS", 102, 8, "Local"),
        SESSION_CONN_TYPE_RELAY("RELAY", 201, 6, "Relay"),
        SESSION_CONN_TYPE_RELAY_TUNNEL("RELAYT", 201, 6, "Relay"),
        SESSION_CONN_TYPE_QUIC_DIRECT("QUICD", 301, 11, "Quic"),
        SESSION_CONN_TYPE_QUIC_STUN("QUICS", 303, 11, "Quic"),
        SESSION_CONN_TYPE_QUIC_TURN("QUICT", 304, 11, "Quic"),
        SESSION_CONN_TYPE_RELAY_WS("RELAYW", 203, 6, "RelayWs");

        private final String tag;
        private final int code;
        private final int level;

        public final String label;

        ConnectionType(String tag, int code, int level, String label) {
            this.tag = tag;
            this.code = code;
            this.level = level;
            this.label = label;
        }

        /**
         * Only the three QUIC entries count here; RELAY_TUNNEL is excluded even though
         * isQuicFallback reports it.
         */
        public static final boolean isQuic(ConnectionType type) {
            return SESSION_CONN_TYPE_QUIC_DIRECT == type
                    || SESSION_CONN_TYPE_QUIC_STUN == type
                    || SESSION_CONN_TYPE_QUIC_TURN == type;
        }

        /**
         * The relay tunnel a QUIC connect falls back to when QUIC gets no route.
         */
        public static final boolean isQuicFallback(ConnectionType type) {
            return SESSION_CONN_TYPE_RELAY_TUNNEL == type;
        }

        /**
         * Covers plain relay and the relay tunnel but not RELAY_WS, which has its own code 203.
         */
        public static final boolean isRelay(ConnectionType type) {
            return SESSION_CONN_TYPE_RELAY == type
                    || SESSION_CONN_TYPE_RELAY_TUNNEL == type;
        }

        public final String getTag() {
            return tag;
        }

        public final int getLevel() {
            return level;
        }

        public final int getCode() {
            return code;
        }
    }


    public final static int CMD_CAD = 3;
    public final static int CMD_FTM = 4;
    public final static int CMD_SCREEN_MAGNIFY = 8;
    public final static int CMD_CUSTOM_COMMAND = 9;
    public final static int CMD_SHARE = 10;
    public final static int CMD_PAUSE = 13;
    public final static int CMD_RESUME = 14;
    public final static int CMD_RESERVED_15 = 15;
    public final static int CMD_RESERVED_16 = 16;
    public final static int CMD_RESERVED_17 = 17;
    public final static int CMD_RESERVED_18 = 18;

    public enum VideoSwitchDirection {
        VIDEO_SWITCH_MONITOR_DISABLE,
        VIDEO_SWITCH_MONITOR_PREVIOUS,
        VIDEO_SWITCH_MONITOR_NEXT
    }

    /**
     * One logger per instance under a fixed name, so every session logs under the same category.
     */
    private final Logger logger = LoggerFactory.getLogger("ST-Session");

    protected Handler handler;

    /**
     * Null until setSessionStat is called; nothing in this class reads it besides getSessionStat.
     */
    private WaterMarkInfo sessionStat;
    /**
     * Null until setSessionListenerValue is called, and returned as is by getSessionListener.
     */
    private SessionControlInfo sessionCallback;

    /**
     * Public and written by start, pause, resume and stop; its first value comes from the
     * builder's status.
     */
    public SessionStatus status = SessionStatus.STATUS_SESSION_INITILIZED;
    /**
     * Tracked apart from status: pause and resume leave it unchanged, and only setPaused writes
     * it.
     */
    private boolean paused;

    /**
     * Both queues use the default unbounded capacity, so enqueueData and enqueueCommand never wait
     * for space; stop empties them and drops anything not yet taken.
     */
    public final LinkedBlockingQueue<DataEventBean> dataEventQueue;
    public final LinkedBlockingQueue<SessionCmdBean> commandEventQueue;
    /**
     * Time of the last accepted display switch; it starts at 0 because the constructor leaves it
     * unset, and only switchDisplay moves it forward.
     */
    private long lastActiveTime;
    /**
     * -1 means no display yet, so any non-negative display id differs from it on the first switch.
     */
    private int activeDisplay = -1;


    /**
     * Never null: it starts as NORMAL_EOF and setDisconnectReason ignores null.
     */
    @NonNull
    protected SessionEof disconnectReason = SessionEof.NORMAL_EOF;

    /**
     * Address, token, key and session data all live in this one object; the getters and setters
     * below delegate to it, and setReconnectInfo replaces it wholesale.
     */
    private ConnectionInfo serverInfoCache;


    /**
     * Mutable session state built in the constructor from builder flags and server info, later
     * changed by handleSessionDataCommand and dispatchKeyEvent.
     */
    public final SessionState sessionAutoLogin;

    /* keystate session information */
    public final KeyStateTracker sessionTracker;

    /* session information */
    public final long sessionId;
    public final String deviceId;
    public final String subDeviceId;
    /**
     * May be null; every send method checks it and returns without sending when it is.
     */
    protected final JNILib2 jniClient;
    public final int serverInfoFlags;
    public final String connectToken;
    public final ServerBean serverBean;
    public final ServerInfoBean serverInfoBean;

    /* Set SessionContext at initial stage */
    public SessionContext sessionTrackingInfo;

    public final boolean isPrivate;

    /**
     * Taken from the builder as is, so it stays null if the builder never set it.
     */
    public final TrackingContext sessionListener;

    /**
     * serverBean and serverInfoBean must be non-null because both are dereferenced here, while a
     * null connectOption simply leaves the audio-disabled flag false.
     */
    BaseSession(SessionBuilder builder) {
        this.serverInfoCache = new ConnectionInfo();
        this.sessionId = builder.sessionId;
        this.deviceId = builder.deviceId;
        this.subDeviceId = builder.subDeviceId;
        this.jniClient = builder.jniClient;
        this.serverInfoFlags = builder.serverInfoFlags;
        this.connectToken = builder.connectToken;
        this.serverBean = builder.serverBean;
        this.serverInfoBean = builder.serverInfoBean;
        this.status = builder.status;
        this.isPrivate = builder.isPrivate;
        // The start time captured now is what getSessionTime returns; the connection pool target
        // id is the Mac uid only for Mac-category servers and null otherwise.
        this.sessionTrackingInfo = new SessionContext.Builder()
                .setStartTime(System.currentTimeMillis())
                .setSessionId(this.sessionId)
                .setConnPoolTargetId((CategoryUtils.isMacCategory(this.serverBean.getCategory()) ? this.serverBean.getMacUid() : null))
                .setPermissionToken(this.serverInfoBean.permissionToken)
                .build();
        this.dataEventQueue = new LinkedBlockingQueue<>();
        this.commandEventQueue = new LinkedBlockingQueue<>();
        // Full screen is set only when the server category is 9, and audio is disabled only when a
        // connect option exists and is muted.
        this.sessionAutoLogin = new SessionState.SessionStateBuilder()
                .setReadOnly(builder.readOnly)
                .setFullScreen(9 == builder.serverBean.getCategory())
                .setFeatures(builder.features)
                .setDebug(builder.debug)
                .setAudioDisabled(builder.connectOption != null && builder.connectOption.muted)
                .setHighPerformance(this.serverInfoBean.multiVideoType)
                .setCompatible(this.serverInfoBean.enableUnicode)
                .build();
        this.sessionListener = builder.trackingContext;
        this.sessionTracker = new KeyStateTracker();
    }

    /**
     * The BaseSession constructor reads these package-private fields directly, so a value set on
     * the builder after build has no effect on that session; every setter returns this for
     * chaining.
     */
    static abstract class SessionBuilder {
        long sessionId;
        String deviceId;
        String subDeviceId;
        JNILib2 jniClient;
        int serverInfoFlags = 0;
        String connectToken;
        ServerBean serverBean;
        ServerInfoBean serverInfoBean;
        BitSet features;
        boolean readOnly;
        private boolean autoReconnect;
        boolean secure;
        boolean debug;
        SessionStatus status = SessionStatus.STATUS_SESSION_INITILIZED;
        boolean isPrivate;
        long lastActiveTime;
        TrackingContext trackingContext;

        boolean p2p;
        boolean local;

        Capability capability;
        SessionConnectOption connectOption;


        /**
         * Each concrete subclass decides which session type is created from the collected fields.
         */
        public abstract BaseSession build();

        public SessionBuilder setConnectToken(String token) {
            connectToken = token;
            return this;
        }

        public SessionBuilder setP2p(boolean p2p) {
            this.p2p = p2p;
            return this;
        }

        public SessionBuilder setCapability(Capability capability) {
            this.capability = capability;
            return this;
        }

        public SessionBuilder setConnectOption(SessionConnectOption connectOption) {
            this.connectOption = connectOption;
            return this;
        }

        public SessionBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public SessionBuilder setJniClient(JNILib2 jniClient) {
            this.jniClient = jniClient;
            return this;
        }

        public SessionBuilder setPrivate(boolean aPrivate) {
            isPrivate = aPrivate;
            return this;
        }

        public SessionBuilder setSecure(boolean secure) {
            this.secure = secure;
            return this;
        }

        public SessionBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public SessionBuilder setFeatures(BitSet features) {
            this.features = features;
            return this;
        }

        public SessionBuilder setAutoReconnect(boolean autoReconnect) {
            this.autoReconnect = autoReconnect;
            return this;
        }

        public SessionBuilder setServerBean(ServerBean bean) {
            this.serverBean = bean;
            return this;
        }

        public SessionBuilder setServerInfoBean(ServerInfoBean bean) {
            this.serverInfoBean = bean;
            return this;
        }

        public SessionBuilder setSessionId(long sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public SessionBuilder setServerInfoFlags(int flag) {
            this.serverInfoFlags = flag;
            return this;
        }

        public SessionBuilder setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
            return this;
        }

        public SessionBuilder setLastActiveTime(long time) {
            this.lastActiveTime = time;
            return this;
        }

        public SessionBuilder setStatus(SessionStatus status) {
            this.status = status;
            return this;
        }

        public SessionBuilder setSubDeviceId(String subDeviceId) {
            this.subDeviceId = subDeviceId;
            return this;
        }

        public SessionBuilder setTrackingContext(TrackingContext trackingContext) {
            this.trackingContext = trackingContext;
            return this;
        }

        public SessionBuilder setLocal(boolean isLocal) {
            this.local = isLocal;
            return this;
        }
    }

    /**
     * Returning false queues the command, so by default enqueueCommand queues every non-null
     * command; a subclass returns true to consume a command instead.
     */
    protected boolean interceptCommand(@NonNull SessionCmdBean cmd) {
        return false;
    }

    /**
     * Changes only the local status; sendPause is the separate call that reaches the remote side.
     */
    public void pause() {
        status = SessionStatus.STATUS_SESSION_PAUSED;
    }

    public void resume() {
        status = SessionStatus.STATUS_SESSION_RESUME;
    }

    public ConnectionInfo getServerInfoCache() {
        return serverInfoCache;
    }

    /**
     * A reconnected session takes over the connection info of the session it replaces.
     */
    public void setReconnectInfo(@NonNull ConnectionInfo info) {
        // Stores the given object itself, so later setSessionAddress and similar calls write into
        // that same shared instance.
        this.serverInfoCache = info;
    }

    /**
     * Subclass hook for input data, responses and file transfer progress from the remote side.
     * The base session ignores them.
     */
    public void onMessage(@NonNull SessionMessages.SessionMessage message) {
    }

    /**
     * These getters read from serverInfoCache, so after setReconnectInfo they return the
     * replacement's values.
     */
    public String getSessionAddress() {
        return serverInfoCache.getSessionAddress();
    }

    public String getSessionToken() {
        return serverInfoCache.getSessionToken();
    }

    public String getSessionKey() {
        return serverInfoCache.getSessionKey();
    }

    public byte[] getSessionDataBytes() {
        return serverInfoCache.getSessionDataBytes();
    }

    /**
     * Read from the tracking context, so it reflects whichever context updateTracking stored last.
     */
    public int getRetryCount() {
        return this.sessionTrackingInfo.getRetryCount();
    }

    public byte[] getRawSessionData() {
        return serverInfoCache.getRawSessionData();
    }

    public SessionControlInfo getSessionListener() {
        return sessionCallback;
    }

    public long getSessionTime() {
        return this.sessionTrackingInfo.startTime;
    }

    public WaterMarkInfo getSessionStat() {
        return sessionStat;
    }

    public void setSessionStat(WaterMarkInfo stat) {
        sessionStat = stat;
    }

    public boolean isPaused() {
        return paused;
    }

    public final boolean isSessionActive() {
        return status == SessionStatus.STATUS_SESSION_START || status == SessionStatus.STATUS_SESSION_PAUSED
                || status == SessionStatus.STATUS_SESSION_RESUME;
    }

    /**
     * A null info keeps the current context; otherwise the stored context is rebuilt through
     * info's builder.
     */
    public void updateTracking(@Nullable SessionContext info) {
        if (info != null) {
            sessionTrackingInfo = info.toBuilder().build();
        }
    }

    // update SessionControlInfo
    public void setSessionListenerValue(SessionControlInfo callback) {
        sessionCallback = callback;
    }


    /**
     * The setters write into whichever ConnectionInfo is current at the time of the call.
     */
    public void setSessionAddress(String address) {
        serverInfoCache.setSessionAddress(address);
    }

    public void setSessionToken(String token) {
        serverInfoCache.setSessionToken(token);
    }

    public void setSessionKey(String key) {
        serverInfoCache.setSessionKey(key);
    }

    public void setSessionDataBytes(byte[] bytes) {
        serverInfoCache.setSessionDataBytes(bytes);
    }

    public void setRawSessionData(byte[] bytes) {
        serverInfoCache.setRawSessionData(bytes);
    }


    /**
     * Null is dropped silently; an interrupt while queueing loses the command and sets the
     * thread's interrupt flag again so callers can still see it.
     */
    public final void enqueueCommand(SessionCmdBean cmd) {
        if (cmd == null) return;

        try {
            if (!interceptCommand(cmd)) {
                commandEventQueue.put(cmd);
            }
        } catch (InterruptedException ex) {
            logger.error("commandEventQueue exception:\n", ex);
            Thread.currentThread().interrupt();
        }
    }

    public void onClipboardData(long taskId, long primaryApiVer, SessionClipData[] data, Context context) {
        return;
    }

    /**
     * Dispatches on the command name. The three privileged actions go to the listener untouched,
     * quality and privilege updates change sessionAutoLogin and report the value read back from
     * it, and unknown names are ignored.
     */
    public final void handleSessionDataCommand(CommandJsonBean command, @NonNull SessionCommandListener sessionCommandListener) {
        if (command == null) return;

        logger.trace("onSessionDataCommand commandJson:{}", command.toString());

        switch (command.command) {
            case "reboot":
            case "elevatePrivilege":
            case "switchUser":
                sessionCommandListener.onJsonCommand(command);
                break;
            // A missing autoLogin value skips both the update and the callback.
            case "updateAutoLogin":
                Integer quality = command.autoLogin;
                if (quality != null) {
                    sessionAutoLogin.setQuality(quality);
                    sessionCommandListener.onQualityChanged(sessionAutoLogin.getQuality());
                }
                break;
            case "updatePrivilege":
                Integer privilege = command.privilege;
                // Only 1 enables; any other non-null value, such as 0 or 2, disables, and null
                // leaves both the flag and the listener untouched.
                if (privilege != null) {
                    sessionAutoLogin.setEnabled(privilege == 1);
                    sessionCommandListener.onPrivilegeChanged(sessionAutoLogin.isEnabled());
                }
                break;
            case "RDPDisconnect":
                String msg = command.message;
                Integer srsError = command.srsError;
                // Flag 14 goes to the native client before the reason is recorded, and the reason
                // reuses code 14 with the srsError and message passed on as received.
                sendCommandFlag(14);
                setDisconnectReason(new SessionEof.Builder()
                        .setReason(14)
                        .setSrsError(srsError)
                        .setMessage(msg)
                        .build()
                );
                break;
            default:
                break;
        }
    }

    /**
     * Null data is ignored; an interrupt drops the event and restores the interrupt flag.
     */
    public final void enqueueData(DataEventBean data) {

        if (data != null) {
            try {
                dataEventQueue.put(data);
            } catch (InterruptedException ex) {
                logger.error("dataEventQueue exception:\n", ex);
                Thread.currentThread().interrupt();
            }
        }
    }

    public void onBenchmark(BenchmarkBean benchmark) {
        return;
    }

    /**
     * Keycodes here act as session switches rather than key presses: each case changes
     * sessionAutoLogin and notifies the listener only when the setter or updateBit returns true.
     */
    @SuppressLint("SwitchIntDef")
    public void dispatchKeyEvent(int keycode, Long metaState, @NonNull SessionInputListener sessionInputListener) {
        switch (keycode) {
            case 0:
                if (sessionAutoLogin.setVideo(true)) {
                    sessionInputListener.onVideoChanged(sessionAutoLogin.isVideo());
                }
                break;
            case 1:
                if (sessionAutoLogin.setAudio(true)) {
                    sessionInputListener.onAudioChanged(sessionAutoLogin.isAudio());
                }
                break;
            case 2:
                if (sessionAutoLogin.setSecure(true)) {
                    sessionInputListener.onSecureChanged(sessionAutoLogin.isSecure());
                }
                break;
            case 3:
                // Needs a non-null metaState, which is offered as the new session id.
                if (metaState != null && sessionAutoLogin.setSessionId(metaState)) {
                    sessionInputListener.onSessionIdChanged(sessionAutoLogin.getSessionId());
                }
                break;
            case 4:
                if (sessionAutoLogin.setStarted(true)) {
                    sessionInputListener.onStarted();
                }
                break;
            case 5:
                if (sessionAutoLogin.setRecording(true)) {
                    sessionInputListener.onRecordingChanged();
                }
                break;
            // Keycodes 6 to 9 map to feature bits 16 to 19. A bit is set only when metaState is
            // exactly 1 and cleared for null or any other value. For example, keycode 7 with
            // metaState 1 sets bit 17 and reports onFeatureChanged([17], [true]) when updateBit
            // returns true.
            case 6:
                final boolean avoidCursor = metaState != null && metaState == 1;
                if (SessionBitUtil.updateBit(sessionAutoLogin.features, 16, avoidCursor))
                    sessionInputListener.onFeatureChanged(new int[]{16}, new boolean[]{avoidCursor});
                break;
            case 7:
                final boolean avoidStatusbar = metaState != null && metaState == 1;
                if (SessionBitUtil.updateBit(sessionAutoLogin.features, 17, avoidStatusbar))
                    sessionInputListener.onFeatureChanged(new int[]{17}, new boolean[]{avoidStatusbar});
                break;
            case 8:
                final boolean dcUseInternalIp = metaState != null && metaState == 1;
                if (SessionBitUtil.updateBit(sessionAutoLogin.features, 18, dcUseInternalIp))
                    sessionInputListener.onFeatureChanged(new int[]{18}, new boolean[]{dcUseInternalIp});
                break;
            case 9:
                final boolean p2ptp = metaState != null && metaState == 1;
                if (SessionBitUtil.updateBit(sessionAutoLogin.features, 19, p2ptp))
                    sessionInputListener.onFeatureChanged(new int[]{19}, new boolean[]{p2ptp});
                break;
            default:
                break;
        }

    }

    public void start() {
        status = SessionStatus.STATUS_SESSION_START;
    }

    /**
     * Starts at 1, takes the level of cType when one is given, and then lets the server's
     * connection mode override it: mode 4 gives 7 and mode 5 gives 10, whatever cType was. For
     * example, QUIC_DIRECT with mode 0 yields 11 but with mode 4 yields 7, and a null type with a
     * null bean yields 1.
     */
    protected static int resolveConnectType(ConnectionType cType, ServerBean bean) {
        int conn_type = 1;
        if (cType != null) {
            conn_type = cType.getLevel();
        }

        if (bean != null) {
            switch (bean.getConnMode()) {
                case 4:
                    conn_type = 7;
                    break;
                case 5:
                    conn_type = 10;
                    break;
            }
        }

        return conn_type;
    }

    /**
     * Pending data and commands are discarded, and status STOP makes isSessionActive false.
     */
    public void stop() {
        status = SessionStatus.STATUS_SESSION_STOP;
        dataEventQueue.clear();
        commandEventQueue.clear();
    }

    /**
     * Null is ignored, and a reason that isSameReason matches keeps the existing instance and logs
     * nothing, so only real changes are logged.
     */
    public final void setDisconnectReason(@Nullable SessionEof reason) {
        if (reason == null) return;

        if (!disconnectReason.isSameReason(reason)) {
            disconnectReason = reason;
            logger.info("session disconnect reason:{}", disconnectReason);
        }
    }

    @NonNull
    public final SessionEof getDisconnectReason() {
        return disconnectReason;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void onCreate() {

    }

    /**
     * The base returns null here and in both file view model getters, so callers must handle a
     * session without them.
     */
    public TaskHost getTaskHost() {
        return null;
    }

    public ServerInfoBean getServerInfo() {
        return serverInfoBean;
    }

    public FileOperationViewModel getFileViewModel() {
        return null;
    }

    public FileTransferViewModel getFileTransferViewModel() {
        return null;
    }


    /**
     * Like every send method below, a missing native client means a logged warning and nothing
     * sent.
     */
    public final void sendBenchmark(BenchmarkBean benchmark) {
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
            return;
        }

        jniClient.sendBenchmark(sessionId, benchmark);
    }

    public final void sendTrace() {
        logger.trace("id:{}", sessionId);

        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
            return;
        }

        jniClient.sendTrace(sessionId);
    }

    public void setPaused(boolean isPaused) {
        paused = isPaused;
    }

    /**
     * Only notifies the remote side; the local status and paused flag are left to pause and
     * setPaused.
     */
    public final void sendPause() {
        logger.trace("id:{}", sessionId);

        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
            return;
        }

        jniClient.sendPause(sessionId);
    }

    public final void sendResume() {
        logger.trace("id:{}", sessionId);

        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
            return;
        }

        jniClient.sendResume(sessionId);
    }

    public final void sendStart() {
        logger.trace("id:{}", sessionId);

        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
            return;
        }

        jniClient.sendStart(sessionId);
    }

    public final void sendStop() {
        logger.trace("id:{}", sessionId);

        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
            return;
        }

        jniClient.sendStop(sessionId);
    }

    /**
     * This null check protects the three private senders, which call jniClient without checking;
     * types other than 1, 2 and 3 are ignored.
     */
    public final void sendRemoteCommand(@NonNull BundleParams params) {
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
            return;
        }

        // 1: elevate privilege, 2: switch user, 3: reboot
        switch (params.type) {
            case 2:
                sendSwitchUser(params);
                break;
            case 1:
                sendElevatePrivilege(params);
                break;
            case 3:
                sendReboot(params);
                break;
            default:
                break;
        }
    }

    /**
     * fullScreen wins over shared: a full-screen request always goes as mode 1 without host
     * details. Only a shared, non-full-screen request sends mode 0 with host, user and session
     * name, and anything else sends mode 1.
     */
    private void sendSwitchUser(com.galsario.remote.bean.BundleParams params) {
        CommandJsonBean commandJson = new CommandJsonBean();
        commandJson.setCommand("switchUser");
        if (params.fullScreen) {
            commandJson.setMode(1);
            jniClient.sendJsonCommand(sessionId, GsonHolder.getGson().toJson(commandJson));
        } else if (params.shared) {
            commandJson.setMode(0)
                    .setHost(params.host)
                    .setUserName(params.userName)
                    .setSessionName(params.sessionName);
            jniClient.sendJsonCommand(sessionId, GsonHolder.getGson().toJson(commandJson));
        } else {
            commandJson.setMode(1);
            jniClient.sendJsonCommand(sessionId, GsonHolder.getGson().toJson(commandJson));
        }
    }

    /**
     * Mode is 0 for read-only and 1 otherwise, and keepAlive becomes 1 or 0; shared requests add
     * host, user and session name, while non-shared ones set authority 1 instead.
     */
    private void sendReboot(com.galsario.remote.bean.BundleParams params) {
        CommandJsonBean commandJson = new CommandJsonBean();
        commandJson.setCommand("reboot");
        commandJson.setMode(params.readOnly ? 0 : 1);
        commandJson.setKeepAlive(params.keepAlive ? 1 : 0);
        if (params.shared) {
            commandJson.setHost(params.host)
                    .setUserName(params.userName)
                    .setSessionName(params.sessionName);
            jniClient.sendJsonCommand(sessionId, GsonHolder.getGson().toJson(commandJson));
        } else {
            commandJson.setAuthority(1);
            jniClient.sendJsonCommand(sessionId, GsonHolder.getGson().toJson(commandJson));
        }
    }

    /**
     * Uses the same shared split as switch user: mode 0 with the host identity when shared, mode 1
     * otherwise, then one Gson-serialized send.
     */
    private void sendElevatePrivilege(com.galsario.remote.bean.BundleParams params) {
        CommandJsonBean commandJson = new CommandJsonBean();
        commandJson.setCommand("elevatePrivilege");
        if (params.shared) {
            commandJson.setMode(0)
                    .setHost(params.host)
                    .setUserName(params.userName)
                    .setSessionName(params.sessionName);
        } else {
            commandJson.setMode(1);
        }
        jniClient.sendJsonCommand(sessionId, GsonHolder.getGson().toJson(commandJson));
    }

    public final void sendData(SessionDataBean sessionData) {
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
            return;
        }

        jniClient.sendData(sessionId, sessionData);
    }

    public final void sendCommand(SessionCmdBean sessionCmdBean) {
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
            return;
        }

        jniClient.sendCommand(sessionId, sessionCmdBean);
    }

    public void sendKeyPacket(SessionKeyPacket sessionKeyPacket) {

        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
            return;

        }

        jniClient.sendKeyPacket(sessionId, sessionKeyPacket);
    }

    public void sendPacket(PointerEvent pointerEvent) {

        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
            return;

        }

        jniClient.sendPointerEvent(sessionId, pointerEvent);
    }

    public final void sendString(String text) {
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
            return;
        }

        jniClient.sendString(sessionId, text);
    }


    /**
     * Shows the session id in both hex and decimal; for example, 255 prints as 0xff and as 255.
     */
    @Override
    public String toString() {
        return "<@" + Integer.toHexString(hashCode())
                + " deviceId:" + deviceId
                + " subDeviceId:" + subDeviceId
                + " sessionId:0x" + Long.toHexString(sessionId)
                + " sessionId:" + sessionId
                + " state:" + status
                + ">";
    }

    /**
     * Sends a display switch only when activeTime is strictly newer than the last accepted one and
     * the display differs from the current one. For example, with last time 100 and display 2, (3,
     * 150) sends and stores 3 and 150. A following (3, 200) does nothing and keeps 150, and (4,
     * 120) is logged as outdated.
     */
    public final void switchDisplay(int display_id, long activeTime) {
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
            return;
        }

        if (activeTime > lastActiveTime && display_id != activeDisplay) {
            // The display id travels in wparam of message type 0x1A on plugin 0; activeDisplay is
            // updated before the send.
            final SessionCmdBean sessionCmdBean = new SessionCmdBean().setPluginId((short) 0).setMsgType((short) 0x1A).setWparam(display_id);
            activeDisplay = display_id;
            logger.info("Try to switch remote session activated display to {}", display_id);
            jniClient.sendCommand(sessionId, sessionCmdBean);
            lastActiveTime = activeTime;
        } else if (activeTime <= lastActiveTime) {
            logger.warn("skip the outdated active command");
        }
    }

    public final void sendOption(ClientService.CommandOption commandOption, int value) {
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
            return;
        }
        logger.trace("option:{}, value:{}", commandOption, value);
        jniClient.sendOption(sessionId, commandOption, value);
    }

    /**
     * Reports false whenever no native client is set, because sendCommandFlag returns false then.
     */
    public final boolean isSwitchEnabled() {
        return sendCommandFlag(7);
    }

    /**
     * Returns whatever the native client reports for the flag, or false without a client.
     */
    public final boolean sendCommandFlag(int flag) {
        logger.trace("id:{}", sessionId);
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
            return false;
        }

        return jniClient.sendCommandFlag(sessionId, flag);
    }

    /**
     * Implemented by callers of handleSessionDataCommand to receive forwarded JSON commands and
     * changes to quality or privilege.
     */
    public interface SessionCommandListener {
        void onQualityChanged(int quality);

        void onJsonCommand(CommandJsonBean jsonCommand);

        void onPrivilegeChanged(boolean isEnabled);
    }

    /**
     * Receives the state changes that dispatchKeyEvent applies; onFeatureChanged gets parallel
     * arrays of bit indexes and their new values.
     */
    public interface SessionInputListener {
        void onSecureChanged(boolean isSecrect);

        void onRecordingChanged();

        void onStarted();

        void onSessionIdChanged(long sessionId);

        void onVideoChanged(boolean isReset);

        void onAudioChanged(boolean isInitFail);

        void onFeatureChanged(int[] features, boolean[] enable);
    }
}
