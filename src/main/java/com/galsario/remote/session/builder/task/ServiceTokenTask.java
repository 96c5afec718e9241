/*
 * Requests a service token for the selected server and turns the answer into connection candidates
 * for the session builder, or into a builder error. connect calls doQueryServiceToken, which picks
 * a token and category, runs a blocking RequestExecutor, and passes the result code to
 * handleQueryResult. On success that method builds the ordered candidate list with
 * CandidateBuilder, then ends the task with doStop. A category 3 query answered with code 30 runs
 * once more with the MAC UID and category 4; retryState tracks this. The token, candidates,
 * session control, watermark and aggregate permission stay in fields that the getters and
 * fillTracking read afterwards.
 */
package com.galsario.remote.session.builder.task;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.fulong.OsTypeMapper;
import com.galsario.fulong.json.FulongClientSessionsJson;
import com.galsario.fulong.json.FulongCommandJson;
import com.galsario.fulong.json.FulongNetworkInterfaceJson;
import com.galsario.fulong.json.FulongRelayInfoJson;
import com.galsario.fulong.json.FulongServerJson;
import com.galsario.fulong.json.FulongServiceTokenJson;
import com.galsario.fulong.json.FulongSessionJson;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.task.ErrorInfo;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.RequestExecutor;
import com.galsario.fulong.task.ServiceTokenRequest;
import com.galsario.remote.AppComponent;
import com.galsario.remote.SessionNotice;
import com.galsario.remote.bean.ProxyInfo;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.fulong.FulongNotifier;
import com.galsario.remote.service.ProxyService;
import com.galsario.remote.session.TrackingContext;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingReporter;
import com.galsario.remote.session.builder.BuildErrors;
import com.galsario.remote.session.builder.CandidateKind;
import com.galsario.remote.session.builder.SessionTypeNames;
import com.galsario.remote.utils.AddressUtils;
import com.galsario.remote.utils.CategoryUtils;
import com.galsario.remote.utils.StringUtils;

import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceTokenTask extends ConnStateTask {
    private static final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");
    /**
     * Executor of the latest token query. release cancels it, and onError reads its task's error
     * code for tracking.
     */
    private RequestExecutor queryTask;
    private FulongServiceTokenJson serviceToken;
    /**
     * Set only on a success result whose token has a server. Its first element is the primary
     * target, used for auto-connect, the feature check and tracking.
     */
    private List<ServerBean> candidates;
    private FulongServiceTokenJson.SessionControl sessionControl;
    private FulongServiceTokenJson.WaterMark waterMark;
    private String aggregatePermission;
    /**
     * Category of the first query. When it is 4 the request token is the server's MAC UID;
     * otherwise it is the hostname.
     */
    private int category = 0x04;

    private boolean relayOnly;

    /**
     * Moves from RETRY_NONE to RETRY_UUID_NEED on code 30 under category 3, then to
     * RETRY_UUID_DONE when the retry request is built. Only the cancel path in doQueryServiceToken
     * sets it back to RETRY_NONE.
     */
    private enum RetryState {
        RETRY_NONE,
        RETRY_UUID_NEED,
        RETRY_UUID_DONE
    }

    private RetryState retryState = RetryState.RETRY_NONE;

    /**
     * Cleared before each request and OR-ed from the response's command by updateGatewayRelay.
     * When true it is copied into the connect option and makes the relay candidate use the command
     * relay URL.
     */
    private boolean gatewayRelay = false;

    private void setRetryState(RetryState retryState) {
        logger.info("set ConnStateShareToken retry --> <{}>", retryState);
        this.retryState = retryState;
    }

    public ServiceTokenTask(ConnStateListener listener) {
        super(listener);
    }

    public FulongServiceTokenJson getServiceToken() {
        return serviceToken;
    }

    public FulongServiceTokenJson.WaterMark getWaterMark() {
        return this.waterMark;
    }


    /**
     * Chooses which source UUID to report when the server answers that the concurrent session is
     * busy.
     */
    public interface SrcUuidPicker {
        /**
         * @return SRC UUID, or null
         */
        @Nullable
        String pickSrcUuid(@Nullable List<FulongClientSessionsJson> resp);
    }

    /**
     * doQueryServiceToken reads this value when it builds a request, so set it before connect.
     */
    public ServiceTokenTask setCategory(int category) {
        logger.info("ConnStateShareToken category:({})", category);
        this.category = category;
        return this;
    }

    public ServiceTokenTask setRelayOnly(boolean relayOnly) {
        this.relayOnly = relayOnly;
        return this;
    }

    /**
     * Returns the permission error for the session type in option.bufferSize, or null when access
     * is allowed or the type is not checked. For example, bufferSize 3 on a bean without file
     * transfer gives ERROR_FEAT_NO_ACCESS_PERMISSION_FILETRANSFER. Type 0 is checked only for
     * beans using the AR SDK, which then need feature 38 to be supported.
     */
    @SuppressLint("SwitchIntDef")
    @VisibleForTesting
    public static BuildErrors.BuilderError checkFeatureAccess(ConnTaskContext context, ServerBean mServerBean, SessionConfig option) {
        switch (option.bufferSize) {
            case 3: {
                boolean ft = mServerBean.isFileTransferAllowed();

                if (!ft) {
                    return BuildErrors.BuilderError.ERROR_FEAT_NO_ACCESS_PERMISSION_FILETRANSFER;
                }
            }
            break;
            case 2: {
                boolean chat = mServerBean.hasChatPermission();

                if (!chat) {
                    return BuildErrors.BuilderError.ERROR_FEAT_NO_ACCESS_PERMISSION_CHAT;
                }
            }
            break;

            case 0: {
                // Using ARSDK ?
                if (mServerBean.isUsingArSdk()) {
                    boolean arSDK = FeatureManager.getInstance().getFeatures().isSupported(38);
                    if (!arSDK) {
                        return BuildErrors.BuilderError.ERROR_FEAT_NO_ACCESS_PERMISSION_AR;
                    }
                }
            }
            break;
        }
        return null;
    }

    /**
     * Maps the executor result code to context state and returns true only when code 2 yields a
     * token with a server, a non-empty candidate list and a passing feature check. Every other
     * code sets an error on the context, except 1 (canceled), which only logs.
     */
    private boolean handleQueryResult(@NonNull ConnTaskContext context, @NonNull ServerBean serverBean, @NonNull FulongTask task, int usingCategory, int resultCode) {
        // Runs before the switch so that gatewayRelay already reflects this response when success
        // copies it into the connect option and the candidate builder.
        updateGatewayRelay(task.getResult());

        boolean ret = false;
        final ErrorInfo errInfo = task.getErrorInfo();
        // Falls back to an empty message when the task has no error info, so setError and the
        // notifier never get null from here.
        final String errMsg = errInfo == null ? "" : task.getErrorInfo().getMessage();

        switch (resultCode) {
            case 2: { // success
                // The cast relies on doQueryServiceToken passing the ServiceTokenRequest it built.
                final FulongServiceTokenJson serviceToken = ((ServiceTokenRequest) task).getServiceToken();
                // Stored before the null check, so getServiceToken returns the latest response
                // even when that response is unusable.
                this.serviceToken = serviceToken;
                if (serviceToken == null || serviceToken.getServer() == null) {
                    context.setError(BuildErrors.BuilderError.ERROR_FULONG_UNKNOWN, errMsg);
                    break;
                }

                // Tracking code for version of device
                context.getTrackingData().setOsVersion(this.serviceToken.getServer().getOsVersion());

                context.getConnectOption().setGatewayRelay(gatewayRelay);

                final SessionNotice sessionNotice = SessionNotice.fromNotification(this.serviceToken.getSessionNotification());
                if (sessionNotice != null) {
                    context.getConnectOption().setSessionNotice(sessionNotice.encode());
                    if (context.getClientInfo() != null) {
                        context.getClientInfo()
                                .setNoticeTitle(sessionNotice.getTitle()).setNoticeContent(sessionNotice.getContent());
                    }
                }

                logger.trace("service token:{}, category:{}, credential:{}, name:{}",
                        this.serviceToken.getToken() != null ? "***" : null,
                        this.serviceToken.getCategory(),
                        this.serviceToken.getInfo() != null && this.serviceToken.getInfo().getCredential() != null ? "***" : "",
                        this.serviceToken.getInfo() != null ? this.serviceToken.getInfo().getName() : "");

                // checking candidate list is not empty
                this.candidates = new CandidateBuilder()
                        .withCommandRelay(gatewayRelay, context.getConnection().get().getCommandRelayUrl())
                        .withClientUuid(context.getConnection().get().getClientUuid())
                        .buildCandidates(this.serviceToken, serverBean, usingCategory);
                // buildCandidates returns null when the token has no server or the clone fails. It
                // returns an empty list when an exception stops it before the fallback candidate
                // is added.
                if (this.candidates == null || this.candidates.size() <= 0) {
                    context.setError(BuildErrors.BuilderError.ERROR_FULONG_UNKNOWN, errMsg);
                    break;
                }

                // Only candidates given a WSS URI from an enforced SRC relay start the local
                // proxy. They then carry a proxy that sends that URI in the X-SP-WebSocketURI
                // header.
                for (ServerBean candidate : this.candidates) {
                    logger.trace("candidate:{}", candidate.describe());
                    if (candidate.getRelayWssUri() != null) {
                        //Start proxy service for websocket
                        final AppComponent app = (AppComponent) context.getContext().getApplicationContext();
                        // The ProxyInfo stored under preference 31 configures the proxy service
                        // before it starts.
                        final ProxyInfo proxyInfo = (ProxyInfo) app.watchPreferences(null).get(31);
                        ProxyService.startProxy(proxyInfo);

                        ProxyInfo.ProxyInfoBuilder proxyInfoBuilder = ProxyService.getProxyInfo();
                        if (proxyInfoBuilder != null) {
                            candidate.setRelayProxy(proxyInfoBuilder.setEnabled(true).addHeader("X-SP-WebSocketURI", candidate.getRelayWssUri()).build());
                        }
                    }
                }

                // LinkedHashMap order makes this the first candidate added: a LAN interface if
                // any, then the relay, QUIC, public, saved-LAN or fallback candidate.
                final ServerBean candidateTarget = this.candidates.get(0);

                logger.debug("query category:{} token:{}", serverBean.getCategory(), serverBean.getHostname());
                logger.debug("target category:{}, token:{}", candidateTarget.getCategory(), candidateTarget.getHostname());
                logger.debug("service category:{}", this.serviceToken.getCategory());


                context.getConnectOption().setAutoConnect(candidateTarget.getAutoConnect());
                final SessionConfig option = context.getSessionOption();
                // Compression is switched on before the feature check; it stays on even when the
                // check fails.
                option.setCompressed(true);
                BuildErrors.BuilderError error = checkFeatureAccess(context, candidateTarget, option);
                if (error != null) {
                    context.setError(error, errMsg);
                    break;
                }

                ret = true;
            }
            break;
            case 33: { // concurrent session busy
                // The source UUID of the client with the latest session goes into the context
                // message before the busy error is set. The message is null when no UUID is found.
                if (task instanceof ServiceTokenRequest) {
                    ServiceTokenRequest request = (ServiceTokenRequest) task;
                    if (request.getClientSessions() != null) {
                        SrcUuidPicker srcUuidPicker = new LatestSessionPicker();
                        String srcUuid = srcUuidPicker.pickSrcUuid(request.getClientSessions());
                        context.setMessage(srcUuid);
                    }
                }
                context.setError(BuildErrors.BuilderError.ERROR_FULONG_CONCURRENT_SESSION_BUSY, errMsg);
            }
            break;
            case 3: { // auth failed
                context.setError(BuildErrors.BuilderError.ERROR_FULONG_AUTH_FAILED, errMsg);
            }
            break;
            case 30: {
                // Under category 3, the first code 30 asks for a retry with the MAC UID. The error
                // is still set here, and doQueryServiceToken acts on the retry state. Once the
                // state is RETRY_UUID_DONE, a second code 30 only yields
                // ERROR_FULONG_FORBIDDEN_TOKEN.
                if (usingCategory == 3) {
                    if (retryState == RetryState.RETRY_NONE) {
                        setRetryState(RetryState.RETRY_UUID_NEED);
                    }
                    context.setError(BuildErrors.BuilderError.ERROR_FULONG_FORBIDDEN_TOKEN, errMsg);
                } else {
                    context.setError(BuildErrors.BuilderError.ERROR_FULONG_INVALID_TOKEN, errMsg);
                }
            }
            break;
            case 31:
                context.setError(BuildErrors.BuilderError.ERROR_FULONG_FORBIDDEN_TOKEN, errMsg);
                break;
            case 32:
                // The error reported depends on whether the queried server supports sessions.
                context.setError(serverBean.isSupportSession()
                        ? BuildErrors.BuilderError.ERROR_FEAT_NO_ACCESS_PERMISSION_SUPPORT_SESSION
                        : BuildErrors.BuilderError.ERROR_FEAT_NO_ACCESS_PERMISSION_AR, errMsg);
                break;
            case 6: // proxy authentication required
                context.setError(BuildErrors.BuilderError.ERROR_PROXY_NEED_AUTH, errMsg);
                break;
            case 14: {
                context.setError(BuildErrors.BuilderError.ERROR_FULONG_NEED_REFRESH, errMsg);
            }
            break;
            case 1: // canceled
                logger.info("query token task canceled.");
                break;
            case 7: // timeout
                context.setError(BuildErrors.BuilderError.ERROR_FULONG_TIMEOUT, errMsg);
                break;
            default:
                context.setError(BuildErrors.BuilderError.ERROR_FULONG_UNKNOWN, errMsg);
                break;
        }

        FulongNotifier notifier = FulongNotifier.getInstance();
        // The notifier gets the error message only on failure, but the task's status is forwarded
        // on every result.
        if (resultCode != 2) {
            notifier.setErrorMessage(errMsg);
        }
        // The status code is forwarded on every result; the error message is set first only when
        // the result is not 2.
        notifier.notifyStatus(task.getCode());

        return ret;
    }

    /**
     * Blocks the calling thread until the query finishes, then ends the task with doStop(true) or
     * doStop(false), or starts one retry.
     */
    private void doQueryServiceToken(@NonNull ConnTaskContext context, @NonNull ServerBean serverBean) {
        logger.trace("+");
        boolean done = false;
        prepare(context);

        // Session type name sent with the token request
        final String sessionType = SessionTypeNames.nameOf(context.getSessionOption().bufferSize);

        // Token choice: in RETRY_NONE, category 4 sends getMacUid and any other category sends
        // getHostname. RETRY_UUID_NEED always sends getMacUid with category 4 and moves the state
        // to RETRY_UUID_DONE.
        int usingCategory = category;
        String token = null;
        boolean cancel = false;
        switch (retryState) {
            case RETRY_NONE: {
                if (4 == usingCategory) {
                    token = serverBean.getMacUid();
                } else {
                    token = serverBean.getHostname();
                }
            }
            break;
            case RETRY_UUID_NEED: {
                token = serverBean.getMacUid();
                usingCategory = 4;
                setRetryState(RetryState.RETRY_UUID_DONE);
            }
            break;
            // Reaching this state leaves token null. No request is sent, and the final switch ends
            // the task with doStop(false).
            case RETRY_UUID_DONE:
            default: {
                logger.warn("ConnStateShareToken Invalid RETRY_STATUS:{}", retryState);
                context.setError(BuildErrors.BuilderError.ERROR_CONNECT_BUILDER_EXCEPTION, null);
            }
            break;
        }

        // A null token, for example a bean without a MAC UID, skips the request entirely and ends
        // in doStop(false) below.
        if (token != null) {
            final ServiceTokenRequest.Builder sessionBuilder =
                    new ServiceTokenRequest.Builder(context.getConnection().get(), token)
                            .setCategory(usingCategory)
                            .setSessionType(sessionType);
            // Categories 34 and 35 also send the target MAC UID. Category 42 sends the master
            // session id only when the bean has one.
            if (usingCategory == 34 || usingCategory == 35) {
                sessionBuilder.setTargetUuid(serverBean.getMacUid());
            }
            if (usingCategory == 42 && serverBean.getMasterSessionId() != null) {
                sessionBuilder.setMasterSessionId(String.valueOf(serverBean.getMasterSessionId()));
            }

            final ServiceTokenRequest request = sessionBuilder.build();
            // reset
            gatewayRelay = false;
            // start query task
            synchronized (this) {
                if (Thread.currentThread().isInterrupted()) {
                    cancel = true;
                    logger.error("ConnStateShareToken had already interrupted");
                } else {
                    queryTask = new RequestExecutor(request);
                    queryTask.start();
                }
            }

            int resultCode = 0;
            if (queryTask != null) {
                try {
                    resultCode = queryTask.await();
                } catch (InterruptedException e) {
                    logger.error("ConnStateShareToken doQueryServiceToken InterruptedException:\n", e);
                    // Restores the interrupt flag cleared by the exception so that callers up the
                    // stack still see it.
                    Thread.currentThread().interrupt();
                    cancel = true;
                }
            }

            // result of query task
            if (cancel) {
                release();
                setRetryState(RetryState.RETRY_NONE);
                context.setError(BuildErrors.BuilderError.ERROR_CONNECT_BUILDER_CANCEL, null);
            } else {
                done = handleQueryResult(context, serverBean, request, usingCategory, resultCode);
                // Session control, watermark and aggregate permission are taken from any response
                // that has a token, failed ones included. A response without one leaves the
                // earlier values in place.
                final FulongServiceTokenJson json = request.getServiceToken();
                if (json != null) {
                    sessionControl = json.getSessionControl();
                    // watermark
                    waterMark = json.getWaterMark();

                    // aggregate
                    aggregatePermission = json.getAggregatePermission();
                }

                // Success returns here so that the retry switch below is reached only on failure
                // or when no request was sent.
                if (done) {
                    doStop(context, true);
                    logger.trace("-");
                    return;
                }
            }
        }

        // doStop with fail or false
        switch (retryState) {
            // The nested connect sees RETRY_UUID_NEED and moves it to RETRY_UUID_DONE, so this
            // recursion goes at most one level deep.
            case RETRY_UUID_NEED: {
                setIdle(true);
                connect(context);
            }
            break;
            default:
                doStop(context, false);
                break;
        }
        logger.trace("-");
    }

    /**
     * Marks the task running; every query, the retry included, starts here.
     */
    private void prepare(@NonNull ConnTaskContext context) {
        doStart(context);
    }

    /**
     * Cancels the running query only while the task is not idle; an idle task, or one without an
     * executor, is left alone.
     */
    @Override
    public void release() {
        logger.trace("+, isIdle:{}", isIdle());

        if (!isIdle()) {
            if (queryTask != null) {
                queryTask.cancel();
            }
        }

        logger.trace("-");
    }

    /**
     * Reports a tracking entry for real failures only; a null error, cancel and ERROR_NONE are
     * skipped.
     */
    @Override
    protected void onError(@NonNull TrackingContext tracking, @NonNull BuildErrors.BuilderError error) {
        logger.trace("");

        if (error == null || BuildErrors.BuilderError.ERROR_CONNECT_BUILDER_CANCEL == error ||
                BuildErrors.BuilderError.ERROR_NONE == error) {
            logger.trace("ConnStateShareToken skip tracking, no match error type:{}", error);
            return;
        }

        tracking.setTrackingInfo(false, error);
        // The extra info is the executor's error code. Any exception here, for example when no
        // query ever ran, is swallowed and leaves the extra info unset.
        try {
            final ErrorInfo errorInfo = queryTask.getTask().getErrorInfo();
            tracking.setExtraInfo(errorInfo == null ? null : String.valueOf(errorInfo.getCode()));
        } catch (Exception e) { /* ignore, no any extra info */ }

        // A NullPointerException while building or sending the entry is logged instead of
        // propagated.
        try {
            TrackingReporter.report(TrackingEntryFactory.createConnectionEntry(tracking));
        } catch (NullPointerException exp) {
            logger.warn("ConnStateShareToken doErrorTracking tracking exception: can't get tracking code from {}", error);
        }
    }

    @Override
    public void connect(ConnTaskContext context) {
        logger.trace("");

        doQueryServiceToken(context, context.getServerBean());
    }

    @Override
    public String getName() {
        return "ConnStateShareToken";
    }

    /**
     * Send statistics are always added. Everything else comes from the candidates and is skipped
     * when there are none.
     */
    @Override
    protected void fillTracking(@NonNull TrackingContext tracking, @NonNull ServerBean serverBean) {
        logger.trace("");
        tracking.addSendStats(getDuration(), getStartTime(), getEndTime());

        if (candidates == null || candidates.size() <= 0) {
            return;
        }

        final ServerBean candidateTarget = candidates.get(0);

        tracking.setNetworkCode(candidateTarget.getMacNetDevType());
        tracking.setRemoteAddr(candidateTarget.getMacUid());
        tracking.setAppVersion(candidateTarget.getDeviceId());
        tracking.setProfile(candidateTarget.getConnMode());
        tracking.setReconnect(candidateTarget.isUsingArSdk());
        tracking.setPrivate(candidateTarget.isSupportSession());
        tracking.setP2p(candidateTarget.getRelayWssUri() != null);

        String lanMac = null;
        String lanAddr = null;
        String pub = null;

        // Among relay candidates (work type 2), a non-empty MAC address is used, otherwise the IP.
        // With several relays, later ones overwrite earlier values.
        for (ServerBean sb : candidates) {
            // relay candidate
            if (sb.getMacWorkType() == 2) {
                if (!StringUtils.isEmpty(sb.getMacAddr())) {
                    lanMac = sb.getMacAddr();
                } else if (!StringUtils.isEmpty(sb.getMacIP())) {
                    lanAddr = sb.getMacIP();
                }
            }
        }

        if (serviceToken != null && serviceToken.getServer() != null && !StringUtils.isEmpty(serviceToken.getServer().getPupIp())) {
            pub = serviceToken.getServer().getPupIp();
        }

        // The formatted MAC takes priority over the plain address. When both are empty the user id
        // is not set.
        if (!StringUtils.isEmpty(lanMac)) {
            tracking.setUserId(AddressUtils.formatMac(lanMac));
        } else if (!StringUtils.isEmpty(lanAddr)) {
            tracking.setUserId(lanAddr);
        }
        tracking.setOsVersion(pub)// <-- Public IP
                .setStreamType(1);
    }

    public List<ServerBean> getCandidates() {
        return candidates;
    }

    public FulongServiceTokenJson.SessionControl getSessionControl() {
        return sessionControl;
    }

    public @Nullable String getAggregatePermission() {
        return aggregatePermission;
    }

    /**
     * Turns a token response into candidate ServerBeans. Set the command relay and client UUID
     * before buildCandidates.
     */
    public static class CandidateBuilder {

        private String clientUuid;
        private boolean useCommandRelay;
        private URL commandRelayUrl;

        /**
         * Makes the base bean every candidate is cloned from: a reset copy of the queried bean
         * with work type 0 and the server's fields. Returns null when cloning fails.
         */
        private static ServerBean cloneServerBean(@NonNull ServerBean serverBean, @NonNull FulongServiceTokenJson tokenJson) {
            final ServerBean clonedBean;
            try {
                clonedBean = (ServerBean) serverBean.clone();
            } catch (CloneNotSupportedException e) {
                logger.error("clone server bean error!", e);
                return null;
            }

            clonedBean.resetDefaults();
            clonedBean.setMacWorkType(0);

            // Server side information
            final FulongServerJson serverJson = tokenJson.getServer();
            clonedBean.setConnMode(serverJson.getSrsType());
            clonedBean.setMacName(serverJson.getName());
            clonedBean.setMacUid(serverJson.getDevUUID());
            clonedBean.setFeatures(serverJson.getCapability());
            clonedBean.setVersionCode(serverJson.getAccessPermission());
            clonedBean.setAccessCode(tokenJson.getAggregatePermission());
            clonedBean.setDeviceId(serverJson.getVersion());
            // A non-empty RDS UUID sets the gateway address and category 42. buildCandidates then
            // sets the category again, from resolveCategory.
            if (!StringUtils.isEmpty(serverJson.getRdsUuid())) {
                clonedBean.setGatewayAddr(serverJson.getRdsUuid());
                clonedBean.setCategory(42);
            }

            final FulongServerJson.FulongServerExtraInfoJson serverExtraJson = serverJson.getExtraInfo();
            if (serverExtraJson != null) {
                // For RMM token categories, a present ForceAuthRmm replaces ForceAuth and also
                // turns auto-connect on. A null result keeps the bean's force-auth value
                // unchanged.
                final boolean isRmm = CategoryUtils.isRmm(tokenJson.getCategory());

                Integer forceAuth = serverExtraJson.getForceAuth();
                if (isRmm && serverExtraJson.getForceAuthRmm() != null) {
                    forceAuth = serverExtraJson.getForceAuthRmm();
                    clonedBean.setAutoConnect(true);
                }
                if (forceAuth != null) {
                    clonedBean.setMacForceAuth(forceAuth);
                }
                if (serverExtraJson.getCapability() != null) {
                    clonedBean.setFlags(serverExtraJson.getCapability());
                }
                clonedBean.setMacServerType(serverExtraJson.getOs());
                if (serverExtraJson.getDomain() != null) {
                    clonedBean.setTags(serverExtraJson.getDomain());
                }
                clonedBean.setShareCode(serverExtraJson.getSrsState());
            } else {
                // Without extra info, a capability present only sets flags to 1, and the server
                // type comes from OsTypeMapper.
                if (serverJson.getCapability() != null) { // Hack for old version of RDS
                    clonedBean.setFlags(1L);
                }

                clonedBean.setMacServerType(
                        OsTypeMapper.fromOs(serverJson.getOs()).type);
            }
            return clonedBean;
        }

        /**
         * Resolve the category that should be used for session.
         *
         * @param queryCategory the category the task wanted to query (e.g. {@link ServiceTokenTask#category})
         * @param tokenJson     service token result
         * @return proper category for session creation
         */
        @VisibleForTesting
        public static int resolveCategory(int queryCategory, @NonNull FulongServiceTokenJson tokenJson) {
            // For query categories 0, 4, 33, 34 and 35, the response category decides. Response 3
            // gives 3. Response 4 gives 3 only when both the share token and the SPID are
            // non-empty, and 4 otherwise. Any other response keeps the query category. For
            // example, query 0 with response 4 and an empty SPID gives 4.
            int returnCategory = queryCategory;
            final int serverResponseCate = tokenJson.getCategory();
            switch (queryCategory) {
                case 0:
                case 4:
                case 33:
                case 34:
                case 35: {
                    if (4 == serverResponseCate) {
                        if (StringUtils.isEmpty(tokenJson.getServer().getShareToken()) ||
                                StringUtils.isEmpty(tokenJson.getServer().getSpid())) {
                            returnCategory = 4;
                        } else {
                            returnCategory = 3;
                        }
                    } else if (3 == serverResponseCate) {
                        returnCategory = 3;
                    }
                    break;
                }
                default:
                    returnCategory = queryCategory;
                    break;
            }

            return returnCategory;
        }


        /**
         * Apply credential / note / share token from the fulong token response
         * onto {@code clonedBean}, according to the effective category.
         */
        private static void applyTokenFields(@NonNull ServerBean clonedBean, int category, @NonNull FulongServiceTokenJson tokenJson, String clientUuid) {
            // Category 4 copies nothing. Otherwise a non-empty credential becomes the alias before
            // the category-specific fields are set.
            if (category == 4) return;

            final String credential = tokenJson.getInfo() == null ? null : tokenJson.getInfo().getCredential();
            if (!StringUtils.isEmpty(credential)) {
                clonedBean.setAlias(credential);
            }
            final String sponsorId = tokenJson.getServer().getSpid();
            final String relayKey = tokenJson.getServer().getShareToken();
            final int fulongCategory = tokenJson.getCategory();
            final String token = tokenJson.getToken();
            final String hostName = tokenJson.getInfo() == null ? null : tokenJson.getInfo().getHostName();
            switch (category) {
                case 3: {
                    if (!StringUtils.isEmpty(relayKey)) {
                        clonedBean.setShareToken(relayKey);
                    }

                    if (!StringUtils.isEmpty(sponsorId)) {
                        clonedBean.setNote(sponsorId);
                    }
                }
                break;
                // For category 32 the response token is the share token unless the response
                // category is 4. The note falls back to the builder's client UUID when the SPID is
                // empty.
                case 32:
                    if (4 != fulongCategory) {
                        clonedBean.setShareToken(token);
                    }
                    if (!StringUtils.isEmpty(sponsorId)) {
                        clonedBean.setNote(sponsorId);
                    } else {
                        clonedBean.setNote(clientUuid);
                    }
                    break;
                case 8:
                case 9:
                case 10:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 37:
                case 38:
                case 40:
                case 43: {
                    if (4 != fulongCategory) {
                        clonedBean.setShareToken(token);
                    }
                }
                break;
                default: {
                    if (!StringUtils.isEmpty(relayKey)) {
                        clonedBean.setShareToken(relayKey);
                    }

                    if (!StringUtils.isEmpty(hostName)) {
                        clonedBean.setNote(hostName);
                    }
                }
                break;
            }
        }

        @Nullable
        @VisibleForTesting
        public List<ServerBean> buildCandidates(@Nullable FulongServiceTokenJson tokenJson, @NonNull ServerBean tokenQueryServerBean, int tokenQueryCategory) {
            // Returns null when the response has no server or the base clone fails.
            if (tokenJson == null || tokenJson.getServer() == null) return null;

            final FulongServerJson serverJson = tokenJson.getServer();

            final ServerBean cloneBase = cloneServerBean(tokenQueryServerBean, tokenJson);
            if (cloneBase == null) return null;

            final int category = resolveCategory(tokenQueryCategory, tokenJson);
            cloneBase.setCategory(category);
            applyTokenFields(cloneBase, category, tokenJson, clientUuid);

            // Keyed by hashCode in insertion order, so a later candidate with an equal hash
            // replaces the earlier value but keeps its position.
            final Map<Integer, ServerBean> candidateMap = new LinkedHashMap<>();
            try {
                final List<FulongNetworkInterfaceJson> interfaces = serverJson.getNetworkInterfaces();
                String macIP = null;
                if (interfaces != null && interfaces.size() > 0) {
                    // [LAN] LAN candidates (from list)
                    for (FulongNetworkInterfaceJson networkInterface : interfaces) {
                        try {
                            String ip = networkInterface.getIpAddr();
                            // strip the scope suffix from the IP
                            if (ip != null && ip.contains("%")) {
                                ip = ip.split("%")[0];
                            }
                            macIP = ip;
                        } catch (IllegalArgumentException e) {
                            logger.warn("setMacIP:{} exception:\n", networkInterface.getIpAddr(), e);
                            continue;
                        }

                        if (StringUtils.isEmpty(macIP)) {
                            continue;
                        }

                        // Each candidate is a clone of cloneBase, so the base stays unchanged for
                        // the candidates built after it and for the fallback.
                        final ServerBean clonedBean = (ServerBean) cloneBase.clone();
                        clonedBean.setMacIP(macIP);
                        clonedBean.setMacPort(networkInterface.getPort());
                        clonedBean.setMacRelayKey(networkInterface.getKey());
                        clonedBean.setKind(networkInterface.getKind());
                        clonedBean.setMacWorkType(1);
                        candidateMap.put(clonedBean.hashCode(), clonedBean);
                    }
                }
                // [RELAY] Relay candidate
                final FulongRelayInfoJson.FulongRelayJson relayInterface = serverJson.getRelayInterface();
                final FulongServiceTokenJson.RelayControl relayControl = tokenJson.getRelayControl();
                // A relay candidate needs an FQDN or an IP. Its address comes, in order of
                // priority, from an enforced SRC relay URI (default port 443; it also sets the WSS
                // URI), from the command relay URL when gateway relay is on (default port of its
                // protocol), or from the relay interface.
                if (relayInterface != null &&
                        (!StringUtils.isEmpty(relayInterface.getFqdn()) ||
                                !StringUtils.isEmpty(relayInterface.getIpAddr()))) {
                    final ServerBean clonedBean = (ServerBean) cloneBase.clone();
                    final String inputIPAddr;
                    final String inputHostname;
                    final int inputPort;

                    // Enforced SRC relay
                    if (relayControl != null && !StringUtils.isEmpty(relayControl.enforceSRCRelay)) {
                        // A malformed URI throws URISyntaxException to the outer catch. Candidates
                        // already added are kept, but the later candidates and the fallback are
                        // skipped.
                        final URI url = new URI(relayControl.enforceSRCRelay);
                        inputIPAddr = url.getHost();
                        inputHostname = url.getHost();
                        inputPort = url.getPort() == -1 ? 443 : url.getPort();
                        clonedBean.setRelayWssUri(relayControl.enforceSRCRelay);
                    } else if (useCommandRelay) {
                        final URL url = commandRelayUrl;
                        logger.trace("commandRelay URL:{}", url);
                        inputIPAddr = url.getHost();
                        inputHostname = url.getHost();
                        inputPort = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
                    } else {
                        inputIPAddr = relayInterface.getIpAddr();
                        inputHostname = relayInterface.getFqdn();
                        inputPort = relayInterface.getPort();
                    }

                    macIP = null;
                    try {
                        macIP = inputIPAddr;
                        clonedBean.setMacIP(macIP);
                    } catch (Exception e) {
                        // ignore
                        logger.warn("set Relay MacIP:{} exception:\n", relayInterface.getIpAddr(), e);
                    }

                    clonedBean.setMacHWAddrText(inputHostname);
                    clonedBean.setMacPort(inputPort);
                    // The relay key always comes from the relay interface, whichever address
                    // source was chosen.
                    clonedBean.setMacRelayKey(relayInterface.getRelayKeySrc());
                    clonedBean.setKind(CandidateKind.RELAY.name());
                    clonedBean.setMacWorkType(2);
                    candidateMap.put(clonedBean.hashCode(), clonedBean);
                }

                // [QUIC] Quic candidate interface
                final FulongServerJson.FulongQuicInterface quicInterface = serverJson.getQuicInterface();
                if (quicInterface != null) {
                    ServerBean clonedBean = (ServerBean) cloneBase.clone();
                    // Defaults are reset once more on this clone, and only the FQDN, port, kind
                    // and work type 3 are set.
                    clonedBean.resetDefaults();
                    if (!StringUtils.isEmpty(quicInterface.getFqdn())) {
                        clonedBean.setMacHWAddrText(quicInterface.getFqdn());
                    }

                    clonedBean.setMacPort(quicInterface.getPort());
                    clonedBean.setKind(CandidateKind.RELAY.name());
                    clonedBean.setMacWorkType(3);
                    candidateMap.put(clonedBean.hashCode(), clonedBean);
                }

                // [Public/NAT] PUB IP mapping
                if (!StringUtils.isEmpty(serverJson.getPupIp()) && serverJson.getPubPort() > 0) {
                    final ServerBean clonedBean = (ServerBean) cloneBase.clone();
                    try {
                        macIP = serverJson.getPupIp();
                        clonedBean.setMacIP(macIP);
                    } catch (IllegalArgumentException e) {
                        // ignore
                        logger.warn("set Public MacIP:{} exception:\n", serverJson.getPupIp(), e);
                    }
                    clonedBean.setMacPort(serverJson.getPubPort());
                    candidateMap.put(clonedBean.hashCode(), clonedBean);
                }
                // [SavedSrs] LAN address of the queried server bean
                if (tokenQueryServerBean != null && tokenQueryServerBean.getMacWorkType() == 1 &&
                        (!StringUtils.isEmpty(tokenQueryServerBean.getMacAddr()) ||
                                !StringUtils.isEmpty(tokenQueryServerBean.getMacIP()))) {
                    final ServerBean clonedBean = (ServerBean) cloneBase.clone();
                    try {
                        clonedBean.setMacIP(tokenQueryServerBean.getMacIP());
                    } catch (IllegalArgumentException e) {
                        // ignore
                    }
                    clonedBean.setMacHWAddrText(tokenQueryServerBean.getMacAddr());
                    clonedBean.setMacPort(tokenQueryServerBean.getMacPort());
                    clonedBean.setMacNetDevType(tokenQueryServerBean.getMacNetDevType());
                    clonedBean.setKind(tokenQueryServerBean.getKind());
                    clonedBean.setMacHWAddr(tokenQueryServerBean.getMacHWAddr());
                    clonedBean.setMacWorkType(1);
                    candidateMap.put(clonedBean.hashCode(), clonedBean);
                }

                // When no candidate could be built, the base bean alone is returned, so a response
                // with a server and no exceptions gives at least one candidate.
                if (candidateMap.isEmpty()) {
                    candidateMap.put(cloneBase.hashCode(), cloneBase);
                }
            } catch (Exception e) {
                logger.error("create candidate error", e);
            }
            return new ArrayList<>(candidateMap.values());
        }

        public CandidateBuilder withClientUuid(String clientUuid) {
            this.clientUuid = clientUuid;
            return this;
        }

        /**
         * handleQueryResult passes the current gatewayRelay flag and the connection's command
         * relay URL here.
         */
        public CandidateBuilder withCommandRelay(boolean useCommandRelay, URL commandRelayUrl) {
            this.useCommandRelay = useCommandRelay;
            this.commandRelayUrl = commandRelayUrl;
            return this;
        }
    }

    // picks a src uuid from the share session list by session start time
    public static class LatestSessionPicker implements SrcUuidPicker {

        @Nullable
        @Override
        public String pickSrcUuid(@Nullable List<FulongClientSessionsJson> resp) {
            // Returns the source UUID of the client that owns the latest session. When no client
            // has sessions, it is the first client's UUID, or null if that client is null.
            final Map.Entry<FulongClientSessionsJson, FulongSessionJson> result = findLatestSession(resp);

            FulongClientSessionsJson client;
            return (result == null || (client = result.getKey()) == null) ? null : client.getSrcUuid();
        }

        @VisibleForTesting
        public Map.Entry<FulongClientSessionsJson, FulongSessionJson> findLatestSession(@Nullable List<FulongClientSessionsJson> resp) {
            // The first client is kept as a default. A session replaces the current choice only
            // when its start time is strictly later, so on a tie the earlier session wins.
            if (resp == null || resp.isEmpty()) return null;

            FulongClientSessionsJson latestClient = null;
            FulongSessionJson latestSession = null;
            List<FulongSessionJson> sessions;
            for (FulongClientSessionsJson client : resp) {
                if (latestClient == null) {
                    latestClient = client;
                }
                sessions = client != null ?
                        client.getSessions() : null;
                if (sessions == null || sessions.isEmpty()) continue;

                for (FulongSessionJson session : sessions) {
                    if (latestSession != null) {
                        if (startTimeComparator.compare(latestSession.getStartTime(), session.getStartTime()) >= 0) {
                            continue;
                        }
                    }
                    latestClient = client;
                    latestSession = session;
                }
            }

            return new AbstractMap.SimpleEntry<>(latestClient, latestSession);
        }

        /**
         * Parses both start times as "yyyy-MM-dd HH:mm:ss". A parse failure becomes
         * IllegalArgumentException and propagates out of pickSrcUuid into handleQueryResult. A new
         * SimpleDateFormat per call shares no formatter state between calls.
         */
        private final Comparator<String> startTimeComparator = new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    return df.parse(o1).compareTo(df.parse(o2));
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        };
    }

    /**
     * Once true, the flag stays true until doQueryServiceToken clears it. A null response or
     * command leaves it unchanged.
     */
    private void updateGatewayRelay(FulongResponse response) {
        FulongCommandJson fulongCommandJson = response != null ? response.getCommand() : null;
        gatewayRelay = gatewayRelay || (fulongCommandJson != null && fulongCommandJson.isGatewayRelay());
    }
}
