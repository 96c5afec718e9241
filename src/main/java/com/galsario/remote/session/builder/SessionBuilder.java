/*
 * Drives the connection of one remote session as a chain of connection-state tasks run on a
 * private handler thread. start() launches the thread and queues a StartState. Each task reports
 * back through canStart and onStateEnd, and the matching on*Result handler queues the next task:
 * service token, server probe, relay, direct, SRS and auth. Auth success sets READY. A failure
 * goes to pause(), which may schedule a retry that restarts from StartState. getSession blocks on
 * this object's monitor until the status leaves STARTED, PAUSE and RESUME, then has the subclass
 * build the session. Status, error and auth ack are shared with the tasks through connTaskContext,
 * and stop() quits and joins the thread before clearing that state.
 */
package com.galsario.remote.session.builder;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.Capability;
import com.galsario.fulong.json.FulongServiceTokenJson;
import com.galsario.remote.AppComponent;
import com.galsario.remote.AppComponent2;
import com.galsario.remote.ClientProvider;
import com.galsario.remote.JNILib2;
import com.galsario.remote.AccountItem;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ConnBenchmark;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.service.CloudController;
import com.galsario.remote.service.TransferRecorder;
import com.galsario.remote.session.SessionBitUtil;
import com.galsario.remote.session.TrackingContext;
import com.galsario.remote.session.builder.task.ConnStateTask;
import com.galsario.remote.session.builder.task.ConnTaskContext;
import com.galsario.remote.session.builder.task.ConnStateDoAuth;
import com.galsario.remote.session.builder.task.DirectConnectState;
import com.galsario.remote.session.builder.task.RelayConnectState;
import com.galsario.remote.session.builder.task.ServerProbeState;
import com.galsario.remote.session.builder.task.ServiceTokenTask;
import com.galsario.remote.session.builder.task.SrsSessionState;
import com.galsario.remote.session.builder.task.StartState;
import com.galsario.remote.session.builder.task.WakeupState;
import com.galsario.remote.utils.BitSetUtils;
import com.galsario.remote.utils.LocaleUtils;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.utils.retry.impl.RetryAgentImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import retry.RetryAgent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SessionBuilder implements BuildErrors, ConnStateTask.ConnStateListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-SessionBuilder");

    /**
     * Window for retrying a failed probe in onServerProbeResult: after the first failure opens the
     * window, a later ERROR_HANDSHAKE_FAILED restarts the chain only while at most 40000 ms have
     * passed since relayRetryStart.
     */
    private static final long RELAY_RETRY_WINDOW_MS = 40000L;

    /**
     * Collects constructor inputs with chained setters; the SessionBuilder constructor throws
     * IllegalArgumentException if jniClient, listener, serverBean, sessionConfig, clientInfo,
     * context, clientProvider, userName, userKey or account is still null.
     */
    public abstract static class Builder {
        private int type;
        private long id;
        private int mode;
        private JNILib2 jniClient;
        private BuilderListener listener;
        /**
         * Only passed on to the TrackingContext made in the constructor.
         */
        private int sessionPolicy;
        private Capability capability;
        /**
         * Checked in onServiceTokenResult: only when this supports 61 is capabilityFlag recomputed
         * from the token server's own capability.
         */
        private Capability altCapability;

        private com.galsario.remote.service.CloudController cloudController;
        private ServerBean serverBean;
        private ClientInfoBean clientInfo;
        /**
         * Left null unless set; construction then fails, since sessionConfig is dereferenced
         * throughout.
         */
        private SessionConfig sessionConfig = null;
        private Context context = null;
        private ClientProvider clientProvider = null;

        private String userName;
        private String userKey;
        private AccountItem account;

        private String srcUuid;
        /**
         * Copied element by element into the builder's own servers list, so later changes to this
         * list do not reach the builder.
         */
        private List<ServerBean> servers;

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setJniClient(JNILib2 jniClient) {
            this.jniClient = jniClient;
            return this;
        }

        public Builder setListener(BuilderListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setServerBean(ServerBean serverBean) {
            this.serverBean = serverBean;
            return this;
        }

        public Builder setClientInfo(ClientInfoBean clientInfo) {
            this.clientInfo = clientInfo;
            return this;
        }

        /**
         * Both values must be non-null; they are paired for every auth and SRS task and returned
         * by connTaskContext.getAccount.
         */
        public Builder setUserCredentials(String name, String key) {
            this.userName = name;
            this.userKey = key;
            return this;
        }

        public Builder setCapability(@Nullable Capability capability) {
            this.capability = capability;
            return this;
        }

        public Builder setAltCapability(@Nullable Capability alt) {
            this.altCapability = alt;
            return this;
        }

        public Builder setSessionConfig(SessionConfig sessionConfig) {
            this.sessionConfig = sessionConfig;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setClientProvider(ClientProvider clientProvider) {
            this.clientProvider = clientProvider;
            return this;
        }

        public Builder setAccount(AccountItem account) {
            this.account = account;
            return this;
        }

        public Builder setSrcUuid(String uuid) {
            this.srcUuid = uuid;
            return this;
        }

        public Builder setCloudController(CloudController cloudController) {
            this.cloudController = cloudController;
            return this;
        }

        public Builder setId(long sessionId) {
            this.id = sessionId;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setServers(List<ServerBean> servers) {
            this.servers = servers;
            return this;
        }

        public Builder setSessionPolicy(int sessionPolicy) {
            this.sessionPolicy = sessionPolicy;
            return this;
        }

        /**
         * Returns the same interface SessionBuilder implements, so a concrete Builder can return a
         * new subclass instance directly.
         */
        public abstract BuildErrors build();
    }

    private final long id;
    private final int  mode;
    private final int type;
    /**
     * Built once in the constructor from sessionConfig and the first serverBean; applyServiceToken
     * later changes its bit string, direct-allowed and QUIC flags, and stop() marks it inactive.
     */
    private final SessionConnectOption connectOption;
    private final BuilderListener listener;
    private final Context context;
    @NonNull
    private final ClientProvider clientProvider;
    /**
     * Not final: setServerBean replaces it with a clone whenever a task or the service-token step
     * picks a server, and onServiceTokenResult overwrites its mac uid in place.
     */
    private ServerBean serverBean;
    @NonNull
    private final AccountItem account;
    /**
     * The list object itself is kept for the builder's life; setServers only replaces its
     * contents, and stop() empties it.
     */
    private final List<ServerBean> servers = new ArrayList<>();
    private final JNILib2 jniClient;
    @NonNull
    private final SessionConfig sessionConfig;
    private String srcUuid;
    private final CloudController cloudController;
    @NonNull
    private final String userName;
    @NonNull
    private final String userKey;
    private final ClientInfoBean clientInfo;
    @Nullable
    private final com.galsario.fulong.Capability capability;
    @Nullable
    private final com.galsario.fulong.Capability altCapability;

    /**
     * Written only through setStatus under this object's lock; getSession waits on the same
     * monitor until it leaves STARTED, PAUSE and RESUME.
     */
    private BuilderStatus mStatus;
    /**
     * Set by tasks through connTaskContext.setAck, read by shouldRetry through buildResult, and
     * cleared by resetState before each restart.
     */
    private Integer mAuthAck;
    private BuilderError mError;
    private String mErrorMessage;
    private ServerInfoBean mServerInfoBean;
    /**
     * Created fresh in each start(); every ConnStateRunnable runs on it, and stop() quits,
     * interrupts and joins it, so connTaskContext.isAborted reads its interrupt flag.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Incremented each time pause() gets a retry scheduled; reported in BuilderResult and makes
     * connTaskContext.isReconnect return true from the first retry on.
     */
    private int     retryCount;
    /**
     * Made in start() for privacy mode or lazily in pause(); in both cases its onRetry callback
     * calls retry(), which restarts the chain from StartState.
     */
    private RetryAgent retryAgent;
    private Long sessionId;
    private String disconnectTarget; // srcUUID of the target session to disconnect for a concurrent session
    /**
     * Wall-clock millis when the probe wakeup window opened; 0 means no window is open. It is
     * cleared on probe success, on the final failure and in stop().
     */
    private long relayRetryStart;

    private final TrackingContext trackingContext;
    /** What the session gets for file transfer; ClientService sets both before the session is made. */
    protected FileClient.Client fileClient;
    protected TransferRecorder serviceHub;

    public void setFileClient(@Nullable FileClient.Client client) {
        this.fileClient = client;
    }

    public void setFeatureFlags(@Nullable TransferRecorder serviceHub) {
        this.serviceHub = serviceHub;
    }

    /**
     * Both filled from the service token in applyServiceToken and handed to the session in
     * getSession; they stay null when the token carries none.
     */
    private SessionControlInfo sessionControl;
    private WaterMarkInfo waterMark;

    private ServiceTokenTask serviceTokenTask;
    /**
     * Set only in onServiceTokenResult, and only when altCapability supports 61; while true, a
     * failed probe goes through WakeupState instead of straight to pause().
     */
    private boolean capabilityFlag = false;

    /**
     * Always a DefaultServerSelector; shouldContinue may switch it to mode 2 before
     * applyServiceToken makes its final choice.
     */
    private final ServerSelector serverSelector;

    /**
     * The task currently owned by the builder, swapped under the lock by swapConnState; resume()
     * queues this same task again.
     */
    private ConnStateTask connState;

    /**
     * Set when auth fails with ack 15; after that every error in isFatalError is retried. Nothing
     * in this class clears it, resetState included.
     */
    private boolean authRetryPending;

    /**
     * 0 means buildResult reports sessionConfig.fps; the ack-15 retry path sets it to 5.
     */
    private int modeOverride = 0;

    public final int getMode() {
        return mode;
    }

    private final void setSrcUuid(String uuid) {
        srcUuid = uuid;
    }

    /**
     * Stores a clone, so later changes to the caller's bean do not reach the builder. If clone
     * throws, the old serverBean stays in place. srcUuid is taken from the bean's mac uid only
     * while still empty, so a srcUuid given to the Builder wins.
     */
    private final void setServerBean(@NonNull ServerBean serverBean) {
        try {
            this.serverBean = (ServerBean)serverBean.clone();
        } catch (CloneNotSupportedException e) {
            LOG.error("CloneNotSupportedException:\n", e);
        }

        if (TextUtils.isEmpty(srcUuid)) {
            setSrcUuid(serverBean.getMacUid());
        }
    }

    public final void setSessionId(Long id) {
        this.sessionId = id;
    }

    protected final void setDisconnectTarget(String target) {
        this.disconnectTarget = target;
    }

    @Override
    @NonNull
    public final ServerBean getServerBean() {
        return serverBean;
    }

    public final boolean isPrivacyMode() { return sessionConfig.privacyMode; }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final int getType() {
        return type;
    }

    @Nullable
    public com.galsario.fulong.Capability getCapability() {
        return capability;
    }

    @Nullable
    public com.galsario.fulong.Capability getAltCapability() {
        return altCapability;
    }

    @NonNull
    public final SessionConnectOption getConnectOption() {
        return connectOption;
    }

    public final List<ServerBean> getServers() { return servers; }

    public final TrackingContext getTrackingContext() {
        return trackingContext;
    }

    /**
     * Synchronized. The previous task is reset only when a different task replaces it; passing the
     * current task again changes nothing. The return is the task now current, which is the
     * argument itself.
     */
    private final synchronized ConnStateTask swapConnState(ConnStateTask connState) {
        if (this.connState != connState) {
            LOG.info("[SessionBuilder-{}] setConnState --> [{}]", id,
                    connState != null ? connState.getName() : null);
            if (this.connState != null) {
                this.connState.reset();
            }
            this.connState = connState;
        }
        return this.connState;
    }

    protected final void enqueueConnState(@NonNull ConnStateTask connState) {
        if (connState == null) {
            LOG.warn("[SessionBuilder-{}] empty ConnState", id);
            return;
        }

        Runnable task = new ConnStateRunnable(connState);

        if (Thread.currentThread() == mHandlerThread) {
            task.run();
        } else {
            postRunnable(task);
        }
    }

    /**
     * notifyAll wakes getSession waiters. The listener runs after the block, with the status set
     * here even when another thread has moved on since, but callers that already hold the lock
     * (start, stop, retry) still call it under that lock.
     */
    private final void setStatus(BuilderStatus status) {
        boolean changed = false;
        synchronized (this) {
            if (mStatus != status) {
                mStatus = status;
                LOG.info("[SessionBuilder-{}] --> [{}]", id, status);

                notifyAll();
                changed = true;
            }
        }
        // The listener fires only on a real change, so setting the same status twice gives a
        // single callback; buildResult reads fields that other threads may have changed by then.
        if (changed) {
            if (null != listener) {
                listener.onBuilderStatus(id, status, buildResult());
            }
        }
    }

    private final void setCapabilityFlag(boolean value) {
        this.capabilityFlag = value;
    }

    /**
     * Turns a finished service token into the next task. It copies session control and watermark,
     * adjusts the aggregate permission bits for bufferSize and capability, stores them in
     * connectOption, then picks a server and either probes the candidates or connects straight
     * away.
     */
    private void applyServiceToken(ServiceTokenTask svcTask) {
        getServerBean();

        final SessionConfig cfg = sessionConfig;
        final SessionConnectOption connect = getConnectOption();
        final FulongServiceTokenJson.SessionControl ibportControl = svcTask.getSessionControl();
        if (null != ibportControl) {
            sessionControl = SessionControlInfo.from(ibportControl);
        }

        final FulongServiceTokenJson.WaterMark ibportWaterMark = svcTask.getWaterMark();
        if (WaterMarkInfo.hasContent(ibportWaterMark)) {
            waterMark = WaterMarkInfo.fromMark(ibportWaterMark, ViewUtils.isTablet(context));
        }

        // A null result is treated as no bits: the bit changes and direct/QUIC checks are skipped,
        // and null is passed on to toHex.
        BitSet bitSet = BitSetUtils.fromHexString(svcTask.getAggregatePermission());

        // bufferSize 3: the bit string is written only when capability supports 49; bits 17 and 16
        // are added when it lacks 47. Without capability 49 connectOption keeps its old bit
        // string.
        if ((3 == cfg.bufferSize)) {
            if ((this.capability != null) && this.capability.isSupported(49)) {
                if (!this.capability.isSupported(47)) {
                    if (bitSet != null) {
                        SessionBitUtil.setBit(bitSet, 17, true);
                        SessionBitUtil.setBit(bitSet, 16, true);
                    }
                }

                connect.setBitString(BitSetUtils.toHex(bitSet));
            }
        } else {
            if ((this.capability != null) && !this.capability.isSupported(48)) {
                if (bitSet != null) {
                    SessionBitUtil.setBit(bitSet, 19, true);
                    SessionBitUtil.setBit(bitSet, 18, true);
                }
            }
            connect.setBitString(BitSetUtils.toHex(bitSet));

            if (bitSet != null && !SessionBitUtil.isBitSet(bitSet, 6, false)) {
                connect.setDirectAllowed(false);
            }

            // The QUIC override applies only to bufferSize 0, and only when capability supports 53
            // and permission bit 21 is set.
            if (cfg.bufferSize == 0) {
                if ((this.capability != null) && this.capability.isSupported(53) && (bitSet != null)
                        && SessionBitUtil.isBitSet(bitSet, 21, false)) {
                    LOG.info("Force disabled QUIC supported for CSR session");
                    connect.setQuicSupported(false);
                }
            }
        }

        List<ServerBean> serverCandidates = svcTask.getCandidates();

        ServerBean server = serverSelector.select(serverCandidates);

        // One selection is made just to learn the server type for shouldContinue; true means all
        // candidates are probed rather than one being connected to directly.
        if (shouldContinue(cfg, server.getMacServerType())) {
            ServerProbeState state = new ServerProbeState(this, serverCandidates,
                    cfg.qualityLevel, serverSelector);

            // Probe category 4 by default; 5 under the same condition (capability 53 and bit 21)
            // that turns QUIC off above.
            int category = 4;
            if ((this.capability != null) && this.capability.isSupported(53)
                    && (bitSet != null) && SessionBitUtil.isBitSet(bitSet, 21, false)) {
                category = 5;
            }

            state.setCategory(category);
            enqueueConnState(state);
        } else {
            // select runs again because shouldContinue may have switched the selector to mode 2.
            // For example, bufferSize 4 with server type 5 skips the probe and chooses here under
            // mode 2.
            ServerBean selected = serverSelector.select(serverCandidates);
            setServerBean(selected);

            // Work type 2 with dualStream goes through the relay first; onRelayConnectResult then
            // continues with a direct connect.
            if ((2 == selected.getMacWorkType()) && cfg.dualStream) {
                enqueueConnState(new RelayConnectState(this));
            } else {
                enqueueConnState(new DirectConnectState(this));
            }
        }
    }

    /**
     * A cancel error is sticky: once set, later errors are ignored until stop() or resetState
     * assigns mError directly. Repeating the same error and message does nothing.
     */
    protected final void setError(BuilderError error, String errorMessage) {
        if (BuilderError.ERROR_CONNECT_BUILDER_CANCEL == mError) {
            // don't change cancel error
            return;
        }
        if ((mError != error) || !ObjectUtils.isEqual(mErrorMessage, errorMessage)) {
            LOG.trace("error --> {}:({})", error, errorMessage);
            mError = error;
            mErrorMessage = errorMessage;
        }
    }

    /**
     * Compares with ObjectUtils.isEqual, so moving between null and a value counts as a change and
     * is logged.
     */
    private final void setAuthAck(Integer ack) {
        if (!ObjectUtils.isEqual(mAuthAck, ack)) {
            mAuthAck = ack;
            LOG.trace("authAck --> {}", ack);
        }
    }

    /**
     * Fields are copied before validation because setServerBean needs srcUuid already in place to
     * decide whether to default it. trackingContext and connectOption come after the checks, since
     * they dereference sessionConfig and serverBean.
     */
    protected SessionBuilder(@NonNull Builder builder) {
        if (null == builder) {
            throw new IllegalArgumentException("IllegalArgument builder");
        }

        id = builder.id;
        mode = builder.mode;
        type = builder.type;
        jniClient = builder.jniClient;
        listener = builder.listener;

        cloudController = builder.cloudController;

        sessionConfig = builder.sessionConfig;
        context = builder.context;
        clientProvider = builder.clientProvider;

        srcUuid = builder.srcUuid;

        clientInfo = builder.clientInfo;

        userName = builder.userName;
        userKey = builder.userKey;
        account = builder.account;

        capability = builder.capability;
        altCapability = builder.altCapability;

        setServerBean(builder.serverBean);

        if (null == jniClient) {
            throw new IllegalArgumentException("IllegalArgument, JniClient should not be null");
        }
        if (null == listener) {
            throw new IllegalArgumentException("IllegalArgument, BuilderListener should not be null");
        }
        if (serverBean == null) {
            throw new IllegalArgumentException("IllegalArgument, ServerBean should not be null");
        }
        if (sessionConfig == null) {
            throw new IllegalArgumentException("IllegalArgument, BuilderOption should not be null");
        }
        if (clientInfo == null) {
            throw new IllegalArgumentException("IllegalArgument, ClientInfo should not be null");
        }
        if (context == null) {
            throw new IllegalArgumentException("IllegalArgument, Context should not be null");
        }
        if (clientProvider == null) {
            throw new IllegalArgumentException("IllegalArgument, FulongContextHolder should not be null");
        }
        if (userName == null || userKey == null) {
            throw new IllegalArgumentException("IllegalArgument, userInfo should not be null");
        }
        if (account == null) {
            throw new IllegalArgumentException("IllegalArgument, account should not be null");
        }

        trackingContext = new TrackingContext()
                .setSessionPolicy(builder.sessionPolicy);

        // The application context must be an AppComponent or this cast throws. Its preference at
        // key 30 feeds forceDirect below, which applies only to type 0.
        final AppComponent2 rootComponent = ((AppComponent) context.getApplicationContext()).watchPreferences(null);
        // useQuic is true only for server type 3 or 5 with sessionConfig.useQuic; locale comes
        // from the device default.
        connectOption = new SessionConnectOption.Builder()
                .setMuted(sessionConfig.muted)
                .setRecordAudio(sessionConfig.recordAudio)
                .setPriority(sessionConfig.getPriority())
                .setTimeout(sessionConfig.timeout)
                .setEncryptAudio(sessionConfig.encryptAudio)
                .setPreferQuic(sessionConfig.preferQuic)
                .setCipherName(sessionConfig.cipherName)
                .setType(type)
                .setTcpNoDelay(sessionConfig.tcpNoDelay)
                .setPinned(sessionConfig.pinned)
                .setLocale(LocaleUtils.getLocaleName(Locale.getDefault()))
                .setQuicEnabled(sessionConfig.isQuicEnabled())
                .setUseQuic((((serverBean.macServerType == 3) || (serverBean.macServerType == 5))
                        && sessionConfig.useQuic))
                .setForceDirect(((type == 0) && ((Boolean) rootComponent.get(30)).booleanValue()))
                .build();

        // A null list from the Builder leaves servers empty.
        setServers(builder.servers);

        serverSelector = new com.galsario.remote.session.builder.DefaultServerSelector();

        // The listener gets INIT from inside this constructor, before any subclass constructor
        // body has run.
        setStatus(BuilderStatus.INIT);
    }

    @Override
    @NonNull
    public final SessionConfig getSessionConfig() {
        return sessionConfig;
    }

    protected final JNILib2 getJniClient() {
        return jniClient;
    }

    public final Context getContext() {
        return context;
    }

    @Override
    public final String getSrcUuid() { return srcUuid; }

    public final BuilderError getError() {
        return mError;
    }

    public final Long getSessionId() { return sessionId; }

    @Override
    public final BuilderResult buildResult() {
        // For example, after an ack-15 auth failure modeOverride is 5, so the result reports fps 5
        // whatever sessionConfig.fps holds.
        int fps = (modeOverride != 0) ? modeOverride : sessionConfig.fps;
        return new BuilderResult.BuilderResultBuilder()
                .setSrcUuid(srcUuid)
                .setError(mError)
                .setErrorMessage(mErrorMessage)
                .setAuthAck(mAuthAck)
                .setServerBean(serverBean)
                .setSessionConfig(sessionConfig)
                .setRetryCount(retryCount)
                .setFps(fps)
                .setDisconnectTarget(disconnectTarget)
                .build();
    }

    public final ServerInfoBean getServerInfoBean() { return mServerInfoBean; }

    @Override
    public final BuilderStatus getStatus() {
        return mStatus;
    }

    /**
     * Only valid from INIT; a second call records ERROR_CONNECT_BUILDER_BUSY and leaves the status
     * alone. In privacy mode no StartState is queued yet: a retry is scheduled with a policy built
     * from sessionConfig.bitrate, and its onRetry calls retry() to queue StartState.
     */
    @Override
    public final void start() {
        LOG.trace("+");
        boolean privacyResumeWaiting = false;
        synchronized (this) {
            if (BuilderStatus.INIT != mStatus) {
                setError(BuilderError.ERROR_CONNECT_BUILDER_BUSY, null);
                LOG.trace("-");
                return;
            }
            setStatus(BuilderStatus.STARTED);
            // Cleared so an id from an earlier run is not reported.
            setSessionId(null);

            mHandlerThread = new HandlerThread("SessionBldrThread");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());

            if (sessionConfig.privacyMode) {
                retryAgent = new RetryAgentImpl(mHandler, RetryPolicyFactory.create(sessionConfig.bitrate));
                retryAgent.setListener(new RetryAgent.RetryCallback() {
                    @Override
                    public void onRetry(long scheduledTime) {
                        retry();
                    }

                    @Override
                    public void onMaxRetries() {

                    }
                });
                retryAgent.reset();
                retryAgent.scheduleRetry();
                privacyResumeWaiting = true;
            }
        }
        // Queued outside the lock; the caller is not the new handler thread, so this posts the
        // task, and postRunnable passes because the status is already STARTED.
        if (!privacyResumeWaiting) {
            enqueueConnState(new StartState(this));
        }
        LOG.trace("-");
    }

    /**
     * Base hooks return false for every state; the result goes back to the task through canStart.
     * canStartDoAuth returns true after queuing a probe in place of auth.
     */
    protected boolean canStartStart(@NonNull ConnStateTask connState) {
        return false;
    }

    /**
     * Routing order: a non-empty hostname gets a service token with the server's category;
     * otherwise useServiceToken gets one without a category; otherwise a compressed config probes
     * only the current server; otherwise it chooses relay or direct by work type and dualStream.
     */
    protected void onStartResult(@NonNull ConnStateTask connState, boolean isSuccess) {
        if (!isSuccess) {
            pause();
            return;
        }

        ServerBean server = getServerBean();
        SessionConfig cfg = getSessionConfig();

        if (!TextUtils.isEmpty(server.getHostname())) {
            enqueueConnState(new ServiceTokenTask(this)
                    .setCategory(server.getCategory())
                    .setRelayOnly(cfg.relayOnly));
        } else if (cfg.useServiceToken) {
            enqueueConnState(new ServiceTokenTask(this)
                    .setRelayOnly(cfg.relayOnly));
        } else if (cfg.isCompressed()) {
            List<ServerBean> list = new ArrayList<>(Arrays.asList(new ServerBean[]{server}));
            enqueueConnState(new ServerProbeState(this, list, cfg.qualityLevel, serverSelector));
        } else if ((2 == server.getMacWorkType()) && cfg.dualStream) {
            enqueueConnState(new RelayConnectState(this));
        } else {
            enqueueConnState(new DirectConnectState(this));
        }
    }

    protected boolean canStartServiceToken(@NonNull ConnStateTask connState) {
        return false;
    }

    /**
     * SRS success always leads to auth with the stored credentials.
     */
    protected void onSrsResult(@NonNull ConnStateTask connState, boolean isSuccess) {
        if (!isSuccess) {
            pause();
            return;
        }

        enqueueConnState(new ConnStateDoAuth(this, jniClient, new Pair<>(userName, userKey)));
    }

    protected boolean canStartDirect(@NonNull ConnStateTask connState) {
        return false;
    }

    /**
     * After direct connect, work type 2 servers with the audio feature open an SRS "newSession"
     * before auth; work type 2 without it, and all other types, go straight to auth.
     */
    protected void onDirectConnectResult(@NonNull ConnStateTask connState, boolean isSuccess) {
        if (!isSuccess) {
            pause();
            return;
        }

        ServerBean server = getServerBean();
        if (server.getMacWorkType() == 2) {
            if (server.hasAudioFeature()) {
                String type = SessionTypeNames.nameOf(this.type);
                enqueueConnState(new SrsSessionState(this, type,
                        "newSession", new Pair<>(userName, userKey)));
            } else {
                LOG.warn("[SessionBuilder-{}] SRS not supports multiple-relay", id);
                enqueueConnState(new ConnStateDoAuth(this, jniClient, new Pair<>(userName, userKey)));
            }
        } else {
            enqueueConnState(new ConnStateDoAuth(this, jniClient, new Pair<>(userName, userKey)));
        }
    }

    protected boolean canStartProbe(@NonNull ConnStateTask connState) {
        return false;
    }

    /**
     * Example with capabilityFlag set: the first failure at t=0 opens the window and queues
     * WakeupState. A handshake failure at t=25000 restarts the chain through onWakeupResult. One
     * at t=41000, or any other error, closes the window and pauses.
     */
    protected void onServerProbeResult(@NonNull ConnStateTask connState, boolean isSuccess) {
        if (!isSuccess) {
            boolean fl = capabilityFlag;
            if (fl && (relayRetryStart == 0)) {
                relayRetryStart = System.currentTimeMillis();
                enqueueConnState(new WakeupState(this));
                return;
            } else if (fl && (buildResult().error == BuilderError.ERROR_HANDSHAKE_FAILED) &&
                    (System.currentTimeMillis() - relayRetryStart <= RELAY_RETRY_WINDOW_MS)) {
                onWakeupResult(connState, true);
                return;
            }
            relayRetryStart = 0;
            pause();
            return;
        }

        // Success closes the window, then relay or direct is chosen the same way as in
        // onStartResult.
        relayRetryStart = 0;
        ServerBean     server = getServerBean();
        SessionConfig  cfg = getSessionConfig();

        if ((2 == server.getMacWorkType()) && cfg.dualStream) {
            enqueueConnState(new RelayConnectState(this));
        } else {
            enqueueConnState(new DirectConnectState(this));
        }
    }

    protected boolean canStartRelay(@NonNull ConnStateTask connState) {
        return false;
    }

    /**
     * Relay success always continues with a direct connect on the same server.
     */
    protected void onRelayConnectResult(@NonNull ConnStateTask connState, boolean isSuccess) {
        if (!isSuccess) {
            pause();
            return;
        }

        enqueueConnState(new DirectConnectState(this));
    }

    /**
     * Does the same as retry(): allowed only in STARTED or RESUME, it clears error and ack, moves
     * to RESUME and restarts from StartState. relayRetryStart is left alone, so the 40 s window
     * keeps counting across the restart.
     */
    protected void onWakeupResult(@NonNull ConnStateTask connState, boolean isSuccess) {
        if (!isSuccess) {
            pause();
            return;
        }

        synchronized (this) {
            LOG.trace("");
            if ((mStatus != BuilderStatus.STARTED) && (mStatus != BuilderStatus.RESUME)) {
                LOG.warn("[SessionBuilder-{}] onConnStateWakeupResult, illegal builder status:{}", id, mStatus);
                return;
            }

            resetState();
            setStatus(BuilderStatus.RESUME);
        }
        enqueueConnState(new StartState(this));
    }

    protected boolean canStartSrs(@NonNull ConnStateTask connState) {
        return false;
    }

    /**
     * The task is stored before the success check, so a failed token task is also kept in
     * serviceTokenTask.
     */
    protected void onServiceTokenResult(@NonNull ConnStateTask connState, boolean isSuccess) {

        this.serviceTokenTask = (ServiceTokenTask)connState;
        if (!isSuccess) {
            pause();
            return;
        }

        FulongServiceTokenJson servicToken = serviceTokenTask.getServiceToken();
        // Writes the token server's device UUID into the current serverBean, which is the
        // builder's own clone.
        serverBean.setMacUid(servicToken.getServer().getDevUUID());

        // When altCapability lacks 61, capabilityFlag keeps whatever value it had.
        if ((altCapability != null) && altCapability.isSupported(61)) {
            com.galsario.fulong.Capability cap = servicToken.getServer().getCapability();
            if ((cap != null) && cap.isSupported(61)) {
                setCapabilityFlag(true);
            } else {
                setCapabilityFlag(false);
            }
        }

        applyServiceToken(serviceTokenTask);
    }

    /**
     * With a compressed config the auth task is replaced by a probe over the whole servers list,
     * and true is returned to the asking task.
     */
    protected boolean canStartDoAuth(@NonNull ConnStateTask connState) {
        LOG.trace("");
        SessionConfig cfg = getSessionConfig();
        if (cfg.isCompressed()) {
            enqueueConnState(new ServerProbeState(this, getServers(), cfg.qualityLevel, serverSelector));
            return true;
        }

        return false;
    }

    /**
     * READY wakes any getSession waiter through setStatus's notifyAll.
     */
    protected void onDoAuthResult(@NonNull ConnStateTask connState, boolean isSuccess) {
        if (!isSuccess) {
            pause();
            return;
        }

        setStatus(BuilderStatus.READY);
    }

    /**
     * Synchronized, and wait() releases the lock so tasks and setStatus can proceed. STARTED,
     * PAUSE and RESUME keep it waiting, which includes a retry pending in pause(); INIT is not
     * waited on, so a call before start() returns at once. An interrupt during wait() throws
     * InterruptedException.
     */
    @Override
    public final synchronized BaseSession getSession() throws InterruptedException {
        LOG.info("[SessionBuilder-{}] getSession +", id);
        while (!Thread.currentThread().isInterrupted()) {
            switch (mStatus) {
                case STARTED:
                case PAUSE:
                case RESUME:
                    wait();
                    continue;
                default:
                    break;
            }
            break;
        }

        BuilderStatus status = getStatus();
        // Returns null when the thread is interrupted or the final status does not report success,
        // for example after stop().
        if (Thread.currentThread().isInterrupted() || !status.isSuccess()) {
            LOG.info("[SessionBuilder-{}] getSession -, isSucc:{}, st:{}",
                    id, status.isSuccess(), status);
            return null;
        }

        // mServerInfoBean is whatever a task last passed to connTaskContext.setServerInfo.
        // sessionControl and waterMark may be null, and the session starts paused in privacy mode.
        BaseSession session = createSession(getServerInfoBean());
        session.setSessionListenerValue(sessionControl);
        session.setSessionStat(waterMark);
        session.setPaused(sessionConfig.privacyMode);

        if (null != sessionControl) {
            LOG.trace("session_control:{}", sessionControl.controlValue);
        }
        LOG.info("[SessionBuilder-{}] getSession -", id);
        return session;
    }

    abstract public BaseSession createSession(@NonNull ServerInfoBean serverInfo);

    /**
     * Blocks until the handler thread ends, so it must not be called on that thread, where join
     * would never return. The idle states skip everything except recording a cancel request.
     */
    @Override
    public final void stop(boolean cancel) {
        LOG.trace("+");
        synchronized (this) {
            LOG.trace("obtain lock");
            if ((mStatus == BuilderStatus.INIT) || (mStatus == BuilderStatus.STOPPED)
                    || (mStatus == BuilderStatus.STOPPING) || (mStatus == BuilderStatus.FINISH)) {
                LOG.info("[SessionBuilder-{}] stop, skip due to already idle or in stopping", id);
                if (cancel) {
                    setError(BuilderError.ERROR_CONNECT_BUILDER_CANCEL, null);
                }
                LOG.trace("-");
                return;
            }

            // Assigned directly so a previous cancel error does not block the new one; this also
            // closes the probe window.
            mErrorMessage = null;
            mError = null;
            relayRetryStart = 0;
            // Drops every queued task and message on this handler before the thread quits.
            mHandler.removeCallbacksAndMessages(null);

            if (cancel) {
                setError(BuilderError.ERROR_CONNECT_BUILDER_CANCEL, null);
            }
            // STOPPING makes postRunnable and ConnStateRunnable drop any work that is still
            // running or posted.
            setStatus(BuilderStatus.STOPPING);
            mHandlerThread.quit();
            mHandlerThread.interrupt();
            LOG.info("[SessionBuilder-{}] interrupted", id);
        }

        // The current task is released after the lock is let go.
        if (connState != null) {
            connState.release();
        }

        try {
            LOG.info("[SessionBuilder-{}] joining +", id);
            mHandlerThread.join();
        } catch (InterruptedException e) {
            // The caller's interrupt flag is restored, and the handler thread is interrupted again
            // in case it is still running.
            LOG.warn("[SessionBuilder-{}] stop exception:\n", id, e);
            Thread.currentThread().interrupt();
            mHandlerThread.interrupt();
        } finally {
            LOG.info("[SessionBuilder-{}] joining -", id);
            // Runs whether or not join was interrupted. swapConnState(null) resets the last task,
            // and the final status is STOPPED for a cancel and FINISH otherwise, which wakes
            // getSession.
            synchronized (this) {
                resetState();
                connectOption.setActive(false);
                extraValues.clear();
                swapConnState(null);
                setServers(null);
                setStatus(cancel ? BuilderStatus.STOPPED : BuilderStatus.FINISH);
            }
        }
        LOG.trace("-");
    }

    /**
     * The retry agent's entry point. It is rejected in PAUSE, which only resume() leaves, and it
     * always restarts from StartState rather than from the failed step.
     */
    @Override
    public void retry() {
        synchronized (this) {
            LOG.trace("");
            if ((mStatus != BuilderStatus.STARTED) && (mStatus != BuilderStatus.RESUME)) {
                LOG.warn("[SessionBuilder-{}] retry skipped, illegal builder status:{}", id, mStatus);
                return;
            }

            resetState();
            setStatus(BuilderStatus.RESUME);
        }
        enqueueConnState(new StartState(this));
    }

    /**
     * Only from PAUSE. The current task is queued again, and ConnStateRunnable runs it only if it
     * reports idle and no success.
     */
    @Override
    public final void resume() {
        synchronized (this) {
            LOG.trace("");
            if (mStatus != BuilderStatus.PAUSE) {
                LOG.warn("[SessionBuilder-{}] resume skipped, illegal builder status:{}", id, mStatus);
                return;
            }

            resetState();
            setStatus(BuilderStatus.RESUME);
        }
        enqueueConnState(connState);
    }

    /**
     * Synchronized, and valid only in STARTED or RESUME. A retryable error keeps the status
     * unchanged so getSession keeps waiting; otherwise it moves to PAUSE.
     */
    @Override
    public final synchronized void pause() {
        LOG.trace("");
        if ((mStatus != BuilderStatus.STARTED) && (mStatus != BuilderStatus.RESUME)) {
            LOG.warn("[SessionBuilder-{}] pause skipped, illegal builder status:{}", id, mStatus);
            return;
        }

        if (shouldRetry(buildResult())) {

            // A retry agent made in start() for privacy mode is reused; otherwise one is created
            // once, built from policy argument 2.
            if (retryAgent == null) {
                retryAgent = new RetryAgentImpl(mHandler, RetryPolicyFactory.create(2));
                retryAgent.setListener(new RetryAgent.RetryCallback() {
                    @Override
                    public void onRetry(long scheduledTime) {
                        retry();
                    }

                    @Override
                    public void onMaxRetries() {

                    }
                });
                retryAgent.reset();
            }

            // A retry was scheduled (the delay); -2 means the retries are used up.
            if (retryAgent.scheduleRetry() >= 0) {
                // The listener is told directly with the unchanged status, since setStatus would
                // not fire without a change.
                retryCount++;
                if (null != listener) {
                    listener.onBuilderStatus(id, mStatus, buildResult());
                }
                return;
            }
        }

        setStatus(BuilderStatus.PAUSE);
    }

    /**
     * Clears only the per-attempt result; retryCount, modeOverride, authRetryPending and
     * relayRetryStart survive restarts.
     */
    private final void resetState() {
        LOG.trace("");
        mAuthAck = null;
        mError = null;
        mErrorMessage = null;
    }

    /**
     * The set of errors retried once authRetryPending or privacy mode is on. Other errors, and
     * everything in normal mode, fall to PAUSE unless a specific auth-ack case applies. The switch
     * cannot take null, which shouldRetry rules out first.
     */
    private boolean isFatalError(@NonNull BuilderError error) {
        switch (error) {
            case ERROR_CONNECT_BUILDER_BUSY:
            case ERROR_FULONG_TIMEOUT:
            case ERROR_FULONG_NOT_ALLOWED:
            case ERROR_SESSION_CONNECT_FAILED:
            case ERROR_CONNECT_BUILDER_EXCEPTION:
            case ERROR_HANDSHAKE_FAILED:
                return true;
        }
        return false;
    }

    /**
     * True means probe all candidates first. It returns false for a null or uncompressed config,
     * and also for bufferSize 4 with server type 4 or 5, which also puts the selector in mode 2.
     */
    private boolean shouldContinue(SessionConfig cfg, int serverType) {
        if (cfg == null) {
            return false;
        }

        if (!cfg.isCompressed()) {
            return false;
        }

        if ((cfg.bufferSize == 4) && ((serverType == 4) || (serverType == 5))) {
            if (serverSelector instanceof com.galsario.remote.session.builder.DefaultServerSelector) {
                ((com.galsario.remote.session.builder.DefaultServerSelector) serverSelector).setMode(2);
            }
            return false;
        }

        return true;
    }

    /**
     * Checked in order, and the first match wins. It can change state, since
     * connTaskContext.shouldRetry lets tasks call it too: the ack-1 case releases a current auth
     * task, and the ack-15 case arms authRetryPending and modeOverride.
     */
    private boolean shouldRetry(BuilderResult result) {
        BuilderError error = result.error;
        if (error == null) {
            return false;
        }

        if (authRetryPending) {
            if (isFatalError(error)) {
                return true;
            }
        }

        // Retried only when sessionConfig.fps is 1 and the ack is 1; the finished auth task is
        // released so a fresh one is made on restart.
        if ((error == BuilderError.ERROR_AUTH_FAILED) &&
                (1 == sessionConfig.fps) &&
                (null != result.ack) &&
                (1 == result.ack.intValue())) {
            if (connState instanceof ConnStateDoAuth) {
                connState.release();
            }
            return true;
        }

        // Example: an auth failure with ack 15 is retried with fps reported as 5, and from then on
        // a later ERROR_HANDSHAKE_FAILED is retried as well.
        if ((error == BuilderError.ERROR_AUTH_FAILED) &&
                (null != result.ack) &&
                (15 == result.ack.intValue())) {
            authRetryPending = true;
            modeOverride = 5;
            return true;
        }

        // Privacy mode also retries auth failures with no ack or ack 2; the ack-2 check is safe
        // because the null ack case returns first.
        if (sessionConfig.privacyMode) {
            if (isFatalError(error)) {
                return true;
            } else if ((error == BuilderError.ERROR_AUTH_FAILED) && (null == result.ack)) {
                LOG.warn("[SessionBuilder-{}] onBuilderFailed ERROR_AUTH_FAILED authAck NPE", id);
                return true;
            } else if ((error == BuilderError.ERROR_AUTH_FAILED) &&
                    (result.ack.intValue() == 2)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void updateSessionInfo(int loading, @NonNull AuthInfo info,
                                  @NonNull ServerInfoBean serverInfo, @Nullable ConnBenchmark bm) {
        // Without a current auth task it records a connect failure and pauses, which may still
        // schedule a retry under privacy mode or a pending auth retry.
        if ((connState == null) || !(connState instanceof ConnStateDoAuth)) {
            LOG.warn("[SessionBuilder-{}] IllegalState, can't find ConnStateDoAuth, mConnState:{}",
                    id, connState);
            setError(BuilderError.ERROR_SESSION_CONNECT_FAILED, null);
            pause();
            return;
        }

        ((ConnStateDoAuth) connState).updateSessionInfo(loading, info, serverInfo, bm);
    }

    /**
     * Returns the live map, not a copy; stop() clears it under the lock, but these accessors take
     * no lock.
     */
    @Override
    public final LinkedHashMap<Integer, Long> getExtraMap() {
        return extraValues;
    }
    /**
     * LinkedHashMap keeps keys in insertion order for getExtraMap.
     */
    private final LinkedHashMap<Integer, Long> extraValues = new LinkedHashMap<>();
    @Override
    public final Long getExtra(int key) {
        return extraValues.get(key);
    }
    @Override
    public final void putExtra(int key, Long value) {
        extraValues.put(key, value);
    }

    /**
     * The view of this builder passed to every task's connect(). Getters read the current fields,
     * so getServerBean can return a newer clone between calls. Setters route to the builder's own
     * setters, so cancel stickiness and server cloning still apply.
     */
    private final ConnTaskContext connTaskContext = new ConnTaskContext() {
        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public int getMode() {
            return mode;
        }

        // A new Pair on each call, built from the validated credentials.
        @Override
        public Pair<String, String> getAccount() {
            return new Pair<>(userName, userKey);
        }

        @Override
        public ServerBean getServerBean() {
            return serverBean;
        }

        @Override
        public ClientProvider getConnection() {
            return clientProvider;
        }

        @Override
        @NonNull
        public SessionConfig getSessionOption() {
            return sessionConfig;
        }

        @Override
        public AccountItem getServiceHost() {
            return account;
        }

        @Override
        public SessionConnectOption getConnectOption() {
            return connectOption;
        }

        @Override
        public boolean isPrivacyMode() {
            return sessionConfig.privacyMode;
        }

        // Stores a clone and may default srcUuid, exactly as the builder's own setServerBean does.
        @Override
        public void setServer(ServerBean serverBean) {
            SessionBuilder.this.setServerBean(serverBean);
        }

        @Override
        public ClientInfoBean getClientInfo() {
            return clientInfo;
        }

        @Override
        public void setServerList(List<ServerBean> servers) {
            SessionBuilder.this.setServers(servers);
        }

        @Override
        public void setServerInfo(ServerInfoBean serverInfoBean) {
            mServerInfoBean = serverInfoBean;
        }

        @Override
        public void setError(BuilderError error, String errorMessage) {
            SessionBuilder.this.setError(error, errorMessage);
        }

        @Override
        public TrackingContext getTrackingData() {
            return trackingContext;
        }

        @Override
        public void setAck(Integer ack) {
            SessionBuilder.this.setAuthAck(ack);
        }

        // Not a plain query: it can arm the ack-15 retry state or release the current auth task,
        // as shouldRetry does.
        @Override
        public boolean shouldRetry() {
            return SessionBuilder.this.shouldRetry(SessionBuilder.this.buildResult());
        }

        @Override
        public void setMessage(String uuid) {
            LOG.debug("chose the target src uuid:{} to disconnect for concurrent session", uuid);
            SessionBuilder.this.setDisconnectTarget(uuid);
        }

        @Override
        public BuilderError getErrorType() {
            return mError;
        }

        // Becomes true once stop() interrupts the handler thread.
        @Override
        public boolean isAborted() {
            return mHandlerThread.isInterrupted();
        }

        // True from the first retry scheduled by pause().
        @Override
        public boolean isReconnect() {
            return retryCount > 0;
        }
    };

    /**
     * Routes each finished task to its result handler by type; any other type is only logged, so
     * the chain stops there without a status change.
     */
    @Override
    public final void onStateEnd(@NonNull ConnStateTask connState, boolean isSuccess) {
        LOG.trace("connState:{}, result:{}", connState, isSuccess);
        if (connState instanceof StartState) {
            onStartResult(connState, isSuccess);
        } else if (connState instanceof ServiceTokenTask) {
            onServiceTokenResult(connState, isSuccess);
        } else if (connState instanceof WakeupState) {
            onWakeupResult(connState, isSuccess);
        } else if (connState instanceof DirectConnectState) {
            onDirectConnectResult(connState, isSuccess);
        } else if (connState instanceof ServerProbeState) {
            onServerProbeResult(connState, isSuccess);
        } else if (connState instanceof SrsSessionState) {
            onSrsResult(connState, isSuccess);
        } else if (connState instanceof ConnStateDoAuth) {
            onDoAuthResult(connState, isSuccess);
        } else if (connState instanceof RelayConnectState) {
            onRelayConnectResult(connState, isSuccess);
        } else {
            LOG.warn("[SessionBuilder-{}] Unknown ConnState:{}, result:{}", id, connState, isSuccess);
        }
    }

    /**
     * Asked by a task before it works; each type gets its overridable hook, and an unknown type
     * gets false.
     */
    @Override
    public final boolean canStart(@NonNull ConnStateTask connState) {
        LOG.trace("");
        if (connState instanceof StartState){
            return canStartStart(connState);
        } else if (connState instanceof ServiceTokenTask){
            return canStartServiceToken(connState);
        } else if (connState instanceof DirectConnectState){
            return canStartDirect(connState);
        } else if (connState instanceof ServerProbeState){
            return canStartProbe(connState);
        } else if (connState instanceof SrsSessionState) {
            return canStartSrs(connState);
        } else if (connState instanceof ConnStateDoAuth) {
            return canStartDoAuth(connState);
        } else if (connState instanceof RelayConnectState){
            return canStartRelay(connState);
        } else {
            LOG.warn("[SessionBuilder-{}] Unknown ConnState:{}", id, connState);
            return false;
        }
    }

    /**
     * Synchronized so the status check and the post are atomic with respect to stop(). Work is
     * dropped with only a warning once the status leaves STARTED and RESUME or the thread is
     * interrupted.
     */
    private synchronized void postRunnable(Runnable r) {
        if ((BuilderStatus.STARTED != mStatus) && (BuilderStatus.RESUME != mStatus)) {
            LOG.warn("[SessionBuilder-{}] Running builder had interrupted", id);
            return;
        }

        if (mHandlerThread.isInterrupted()) {
            LOG.warn("[SessionBuilder-{}] Running thread executor had interrupted", id);
            return;
        }

        mHandler.post(r);
    }

    @Override
    public String toString() {
        return "SessionBuilder{ sid=" + id
                + ", suuid='" + srcUuid + "'"
                + ", status=" + mStatus
                + ", stype=" + type
                + ", error='" + mErrorMessage + "'"
                + ", ack=" + mAuthAck
                + "}";
    }

    /**
     * Null empties the list; an equal list leaves it untouched. Otherwise the contents are
     * replaced while the same list object is kept, since getServers hands it out.
     */
    private void setServers(List<ServerBean> newServers) {
        if (null == newServers) {
            servers.clear();
        } else if (!servers.equals(newServers)) {
            servers.clear();
            servers.addAll(newServers);

        }
    }

    /**
     * Wraps one task for the handler thread. The status is checked again when it runs, because
     * stop() or pause() may have changed it after posting, and the inline path in enqueueConnState
     * skips postRunnable's check.
     */
    private final class ConnStateRunnable implements Runnable {
        private final ConnStateTask connState;
        public ConnStateRunnable(ConnStateTask connState) {
            this.connState = connState;
        }

        @Override
        public void run() {
            if (connState == null) {
                LOG.warn("[SessionBuilder-{}] empty ConnState", id);
                return;
            }

            synchronized (SessionBuilder.this) {
                if ((BuilderStatus.STARTED != mStatus) && (BuilderStatus.RESUME != mStatus)) {
                    LOG.warn("[SessionBuilder-{}] [{}] Running builder had interrupted",
                            id, connState.getName());
                    return;
                }

                if (mHandlerThread.isInterrupted()) {
                    LOG.warn("[SessionBuilder-{}] [{}] Running thread executor had interrupted",
                            id, connState.getName());
                    return;
                }
            }

            // Makes this task current, resetting a different previous one; the returned task is
            // this one.
            ConnStateTask last = swapConnState(connState);
            if (last != null) {
                // A task that already succeeded or is still busy is not connected again. This is
                // what stops resume() from rerunning a finished task.
                if (last.getResult() || !last.isIdle()) {
                    LOG.warn("[SessionBuilder-{}] [{}] not idle or had already executed successfully",
                            id, connState.getName());
                } else {
                    last.connect(connTaskContext);
                }
            } else {
                LOG.warn("[SessionBuilder-{}] empty ConnState to run", id);
            }
        }
    }
}
