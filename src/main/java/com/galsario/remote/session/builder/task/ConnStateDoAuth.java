/*
 * Runs the authentication step of a session connection. It derives an auth key from the stored
 * credentials and the server's ticket. It then either creates a new native session and waits for
 * its outcome, or re-authenticates a held session id through the same helper. Outcomes are turned
 * into builder errors and written into the ConnTaskContext before doStop, so the base class can
 * run fillTracking and onError against the stored connInfo and benchmark. updateSessionInfo feeds
 * state changes and benchmark figures in from outside, and release disconnects and clears the
 * per-attempt state.
 */
package com.galsario.remote.session.builder.task;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ConnBenchmark;
import com.galsario.remote.bean.ResolutionTypes;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.session.TrackingContext;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingReporter;
import com.galsario.remote.session.builder.BuildErrors;
import com.galsario.remote.session.builder.ConnectorAuthHelper;
import com.galsario.remote.utils.AuthKeyUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnStateDoAuth extends ConnStateTask {
    private static final Logger log          = LoggerFactory.getLogger("ST-SessionBuilder");

    private final        ConnectorAuthHelper authHelper;
    /**
     * Null until connectAndAuth stores the id returned by createSession, and cleared again by
     * release; connect uses it to choose between creating a session and re-authenticating one.
     */
    private              Long                sessionId;
    /**
     * Last result taken from awaitResult, possibly null; onError and fillTracking read its error
     * and serverInfo when doStop runs tracking.
     */
    private       ConnectorAuthHelper.Result         connInfo;
    /**
     * Set only by updateSessionInfo and not cleared by release, so tracking can report figures
     * from an earlier update.
     */
    private       ConnBenchmark                      benchmark;
    /**
     * Duration saved at the start of doAuth and reset to 0 by release. fillTracking subtracts it
     * from the current duration: a previous run of 1500 ms followed by a run whose duration is
     * 2300 ms reports 800 ms.
     */
    private       long                               lastDuration;
    /**
     * first is handed to the key builder as the spid and second as the password.
     */
    private final Pair<String, String>               credentials;

    public ConnStateDoAuth(ConnStateListener listener, @NonNull JNILib2 jniClient,
                           @NonNull Pair<String, String> credentials) {
        super(listener);

        authHelper = new ConnectorAuthHelper(jniClient);
        this.credentials = credentials;
    }

    /**
     * Re-authenticates an already created session id. It asks the helper to connect, blocks in
     * awaitResult, and records success or a mapped error in the context before stopping. Returns
     * true only when the result reports success.
     */
    private boolean doAuth(ConnTaskContext connContext, ServerBean server, SessionConnectOption connectOption, Long sessionId) {
        log.trace("+");
        // Taken before anything else, so the previous run's duration is kept for the difference in
        // fillTracking.
        saveDuration();

        // When connect has already started the task this call is a no-op, so the start time stays
        // at the one set by connect.
        doStart(connContext);

        // A false return means nothing is awaited; the else branch below handles it.
        boolean doAuth = authHelper.connect(sessionId, server, connectOption);

        BuildErrors.BuilderError error = null;
        ConnectorAuthHelper.Result result = null;
        String errorMessage = null;
        boolean success = false;
        if (doAuth) {
            // An interrupt that is already pending skips the wait entirely and is treated as a
            // cancel below.
            boolean interrupted = Thread.currentThread().isInterrupted();
            if (!interrupted) {
                try {
                    result = authHelper.awaitResult();
                    if (result == null) {
                        error = BuildErrors.BuilderError.ERROR_SESSION_CONNECT_FAILED;
                    } else {
                        // The ack is recorded on failure as well, and as null when the result
                        // carries no server info.
                        connContext.setAck(result.serverInfo != null ? result.serverInfo.ack : null);
                        if (result.success) {
                            // succeed -->
                            success = true;
                        } else {
                            // failed -->
                            error = mapServerError(result.serverInfo, result.error.authInfo);
                            // The server's message, when present, goes into setError together with
                            // the mapped error.
                            if (result.serverInfo != null) {
                                errorMessage = result.serverInfo.message;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    log.trace("doAuth exception:\n", e);
                    interrupted = true;
                    // Restores the interrupt flag cleared by the throw, so callers further up
                    // still see the cancellation.
                    Thread.currentThread().interrupt();
                }
            }
            // handle case of operation interrupted
            if (interrupted) {
                // Cancel replaces any error mapped above; base tracking skips onError for this
                // value.
                error = BuildErrors.BuilderError.ERROR_CONNECT_BUILDER_CANCEL;
                release();
            }

            // Stored even when null and even after release has cleared it, so tracking sees this
            // attempt's outcome.
            connInfo = result;
            if (success) {
                connContext.setServerInfo(result.serverInfo);
                doStop(connContext, true);
            } else {
                // setError must come before doStop, because doStop passes
                // connContext.getErrorType() on to tracking.
                connContext.setError(error, errorMessage);
                doStop(connContext, false);
            }
        } else {
            // make sure all released
            release();
            // Only when the listener refuses to start is the failure recorded and the task
            // stopped; otherwise the method returns false with the task still started.
            if (!canProceed()) {
                connContext.setError(BuildErrors.BuilderError.ERROR_SESSION_CONNECT_FAILED, null);
                doStop(connContext, false);
            }
        }

        log.trace("-");
        return success;
    }

    /**
     * Takes a state report from outside the task: the benchmark is kept for tracking, and the
     * state, error and server info go to authHelper.onStateChanged.
     */
    public void updateSessionInfo(int state, @NonNull BuildErrors.AuthInfo error,
                                  @NonNull ServerInfoBean serverInfo,
                                  @Nullable ConnBenchmark benchmark) {
        this.benchmark = benchmark;
        authHelper.onStateChanged(state, error, serverInfo);
    }

    private void saveDuration() {
        this.lastDuration = getDuration();
    }

    private void setSessionId(Long sessionId) {
        log.trace("setSessionId --> {}", sessionId);
        this.sessionId = sessionId;
    }

    @Override
    public void release() {
        log.trace("+, isIdle:{}", isIdle());
        // Runs with whatever sessionId is held, including null when no session was created.
        authHelper.disconnect(sessionId);

        sessionId = null;
        connInfo = null;
        lastDuration = 0;

        log.trace("-");
    }

    @SuppressLint("SwitchIntDef")
    static BuildErrors.BuilderError mapServerError(ServerInfoBean serverInfo, BuildErrors.AuthInfo error) {
        log.trace("");
        BuildErrors.BuilderError errorType;
        if (serverInfo != null) {
            switch (serverInfo.error) {
                case 1:
                    errorType = BuildErrors.BuilderError.ERROR_AUTH_PERFORMANCE_PACK_INCOMPATIBLE;
                    break;
                case 6:
                    errorType = BuildErrors.BuilderError.ERROR_AUTH_ACCOUNT_LOCKED;
                    break;
                case 4:
                    errorType = BuildErrors.BuilderError.ERROR_AUTH_OSC_EXPIRED;
                    break;
                case 5:
                    errorType = BuildErrors.BuilderError.ERROR_AUTH_OSC_INVALID;
                    break;
                case 3:
                    errorType = BuildErrors.BuilderError.ERROR_SESSION_CONNECT_FAILED;
                    break;
                default:
                    switch (serverInfo.ack) {
                        case -1:
                            errorType = BuildErrors.BuilderError.ERROR_SESSION_CONNECT_FAILED;
                            break;
                        case 0:
                            errorType = mapBuilderError(error);
                            // ERROR_NONE can come back here even though the result failed; it is
                            // only logged and then returned unchanged.
                            if (BuildErrors.BuilderError.ERROR_NONE == errorType) {
                                log.warn("should not meet such case, ack:{}, error:{}", serverInfo.ack, error);
                            }
                            break;
                        default:
                            errorType = BuildErrors.BuilderError.ERROR_AUTH_FAILED;
                            break;
                    }
                    break;
            }
        } else {
            errorType = mapBuilderError(error);
        }
        return errorType;
    }

    /**
     * Null auth info and any value not listed give ERROR_SESSION_CONNECT_FAILED;
     * BUILDER_ERROR_NONE gives ERROR_NONE with a warning.
     */
    static BuildErrors.BuilderError mapBuilderError(BuildErrors.AuthInfo error) {
        final BuildErrors.BuilderError errorType;
        if (error != null) {
            switch (error) {
                case BUILDER_ERROR_NONE:
                    errorType = BuildErrors.BuilderError.ERROR_NONE;
                    log.warn("should not meet such case, error:{}", error);
                    break;
                case BUILDER_ERROR_AUTH:
                    errorType = BuildErrors.BuilderError.ERROR_AUTH_FAILED;
                    break;
                case BUILDER_ERROR_SOCKET_PROXY_AUTH_FAILED:
                    errorType = BuildErrors.BuilderError.ERROR_AUTH_PROXY;
                    break;
                default:
                    errorType = BuildErrors.BuilderError.ERROR_SESSION_CONNECT_FAILED;
                    break;
            }
        } else {
            errorType = BuildErrors.BuilderError.ERROR_SESSION_CONNECT_FAILED;
        }
        return errorType;
    }

    /**
     * Creates a new native session and waits for its first result. A returned id of 0 skips the
     * wait and stops with ERROR_SESSION_CONNECT_FAILED. Otherwise the result handling matches
     * doAuth, except that every path here ends in doStop.
     */
    private void connectAndAuth(ConnTaskContext connContext, ServerBean server,
                                SessionConnectOption connectOption, ClientInfoBean clientInfo) {
        log.trace("+");
        log.trace("SessionConnectOption:{}", connectOption);

        BuildErrors.BuilderError error = null;
        ConnectorAuthHelper.Result result = null;
        String errorMessage = null;
        boolean success = false;
        doStart(connContext);
        long sid = authHelper.createSession(server, connectOption, connContext.getId(), clientInfo);
        // Stored before the zero check, so even a failed create leaves sessionId non-null, and the
        // next connect takes the re-auth path unless release runs first.
        setSessionId(sid);
        if (sid == 0) {
            error = BuildErrors.BuilderError.ERROR_SESSION_CONNECT_FAILED;
        } else {
            boolean interrupted = Thread.currentThread().isInterrupted();
            if (!interrupted) {
                try {
                    result = authHelper.awaitResult();
                    if (result == null) {
                        error = BuildErrors.BuilderError.ERROR_SESSION_CONNECT_FAILED;
                    } else {
                        connContext.setAck(result.serverInfo != null ? result.serverInfo.ack : null);
                        if (result.success) {
                            // succeed
                            success = true;
                        } else {
                            // failed -->
                            error = mapServerError(result.serverInfo, result.error.authInfo);
                            if (result.serverInfo != null) {
                                errorMessage = result.serverInfo.message;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    log.trace("connectAndAuth exception:\n", e);
                    interrupted = true;
                    Thread.currentThread().interrupt();
                }
            }
            // handle case of operation interrupted
            if (interrupted) {
                error = BuildErrors.BuilderError.ERROR_CONNECT_BUILDER_CANCEL;
                // release clears sessionId, so a later connect creates a fresh session.
                release();
            }

            connInfo = result;
        }

        // When success is true, result is non-null, since success is set only inside the non-null
        // branch.
        if (success) {
            connContext.setServerInfo(result.serverInfo);
            doStop(connContext, true);
        } else {
            connContext.setError(error, errorMessage);
            doStop(connContext, false);
        }
        log.trace("-");

    }

    /**
     * Adds failure details to tracking and reports a connection entry, then a QUIC entry when
     * benchmark figures exist. The null, cancel and ERROR_NONE checks match those in track.
     */
    @Override
    protected void onError(@NonNull TrackingContext tracking,
                           @NonNull BuildErrors.BuilderError errorType) {
        log.trace("");
        if (errorType == null || BuildErrors.BuilderError.ERROR_CONNECT_BUILDER_CANCEL == errorType
                || BuildErrors.BuilderError.ERROR_NONE == errorType) {
            log.trace("ConnStateDoAuth skip tracking, no match error type:{}", errorType);
            return;
        }

        tracking.setTrackingInfo(false, errorType);


        if (connInfo != null && connInfo.error != null) {

            try {
                // A thrown IllegalArgumentException is logged and the extra info left out;
                // reporting goes on.
                final String extraInfo = connInfo.error.getExtraInfo();
                if (!TextUtils.isEmpty(extraInfo)) {
                    tracking.setExtraInfo(extraInfo);
                }
            } catch (IllegalArgumentException ignored) {
                log.warn("IllegalArgumentException ex:\n", ignored);
            }
        }

        try {
            // A NullPointerException while building or reporting the entry is logged against the
            // error type, and the method goes on to the QUIC data.
            TrackingReporter.report(TrackingEntryFactory.createConnectionEntry(tracking));
        } catch (NullPointerException ignored) {
            log.warn("ConnStateDoAuth doErrorTracking tracking exception: can't get tracking code from {}", errorType);
        }

        // Connection type and benchmark fields are filled in before the QUIC entry is created from
        // tracking below.
        final ServerInfoBean serverInfo = connInfo != null ? connInfo.serverInfo : null;
        if (null != serverInfo) {
            tracking.setConnectionType(serverInfo.sessionConnType());
        }
        if (benchmark != null) {
            tracking.setCdnCode(benchmark.error);
            // The long benchmark values are narrowed by an int cast, which keeps only their low 32
            // bits.
            tracking.setQuicResult((int)benchmark.t_quic_cmd_bindr);
            tracking.setQuicFlag((int)benchmark.t_quic_cmd_regr);
            tracking.setQuicAttempt((int)benchmark.t_quic_session);
            try {
                TrackingReporter.report(TrackingEntryFactory.createQuicEntry(tracking));
            } catch (NullPointerException e) {
                log.warn("ConnStateDoAuth doErrorTracking TrackingQuicEntry exception:", e);
            }
        }

    }

    /**
     * Entry point for this step. It starts timing, builds the auth key and stores it on the server
     * bean, and waits 4000 ms for encrypted sessions. It then creates a new session through
     * connectAndAuth when no id is held, or re-authenticates the held id through doAuth.
     */
    @Override
    public void connect(ConnTaskContext connContext) {
        log.trace("");
        // Started here, so key generation and the delay count toward this step's duration.
        doStart(connContext);

        log.trace("mSessionId:{}", sessionId);
        ServerBean serverBean = connContext.getServerBean();
        SessionConfig currentSessionOption = connContext.getSessionOption();

        String keySpId = credentials.first;
        String keyPassword = credentials.second;

        byte[] authKey = null;
        byte[] buffer = serverBean.getTicket();

        // A bufferSize of 3 drops the ticket, so the key is built without a salt.
        if (3 == currentSessionOption.bufferSize) {
            buffer = null;
        }
        try {

            AuthKeyUtils.AuthKey.KeySource authKeyObj = AuthKeyUtils.AuthKey.AuthKeyBuilder
                    .create(getAuthType(serverBean), serverBean)
                    .setSpid(keySpId)
                    .setPwd(keyPassword)
                    .setSalt(buffer)
                    .build();
            // Any failure while building or reading the key is only logged; authKey then stays
            // null and is still set on the bean.
            authKey = authKeyObj.get();
        } catch (Exception e) {
            log.error("Generate SessionAuth exception:\n", e);
        }

        serverBean.setMacAuthKey(authKey);

        // An interrupt during this delay cancels the step before any session call: the flag is
        // restored, state released, the cancel error set and the task stopped.
        if (currentSessionOption.isEncrypted()) {
            log.info("ConnStateDoAuth sleep 4000 ms");
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                log.warn("ConnStateDoAuth delay exception:\n", e);
                Thread.currentThread().interrupt();
                // handle cancel
                release();
                connContext.setError(BuildErrors.BuilderError.ERROR_CONNECT_BUILDER_CANCEL, null);
                doStop(connContext, false);
                return;
            }
        }

        if (sessionId == null) {
            // Applied only on the new-session path; the re-auth path does not run this builder.
            serverBean.applyBuilder(ServerBean.ResolutionBuilder.forBean(serverBean)
                    .setContext(connContext.getContext()));

            boolean isNherF = false;
            ResolutionTypes.Resolution mode = serverBean.getResolutionMode();
            // Client native and the four listed sizes set the fixed-resolution flag; any other
            // mode, including null, leaves it false.
            if (mode == ResolutionTypes.Resolution.RESOLUTION_CLIENT_NATIVE
                    || mode == ResolutionTypes.Resolution.RESOLUTION_1280_800
                    || mode == ResolutionTypes.Resolution.RESOLUTION_1366_768
                    || mode == ResolutionTypes.Resolution.RESOLUTION_1600_900
                    || mode == ResolutionTypes.Resolution.RESOLUTION_1920_1080) {
                isNherF = true;
            }
            SessionConnectOption connectOption = connContext.getConnectOption();
            connectOption.setFixedResolution(isNherF);

            if (serverBean.getRdpAddress() != null) {
                connectOption.setRdpAddress(serverBean.getRdpAddress());
            }
            // Multipath is touched only for server type 5 with bufferSize 0, and is then disabled
            // exactly when the config's multiPath is off.
            if (5 == serverBean.getMacServerType()) {
                if (currentSessionOption.bufferSize == 0) {
                    connectOption.setDisableMultiPath(!currentSessionOption.multiPath);
                }
            }

            // feature bit 31: GPU acceleration support on the server
            connectOption.setGpuAcceleration(serverBean.hasFeatureBit(31) && currentSessionOption.gpuAccel);
            // Hardware decode is turned off whenever low latency is requested, even when
            // hardwareDecode is on.
            connectOption.setHardwareDecode(currentSessionOption.hardwareDecode && !currentSessionOption.lowLatency);
            connectAndAuth(connContext, serverBean, connectOption, connContext.getClientInfo());
        } else {
            // Only the RDP address is updated on this path before re-authenticating.
            SessionConnectOption connectOption = connContext.getConnectOption();
            if (serverBean.getRdpAddress() != null) {
                connectOption.setRdpAddress(serverBean.getRdpAddress());
            }
            doAuth(connContext, serverBean, connectOption, sessionId);
        }
    }

    @Override
    public String getName() {
        return "ConnStateDoAuth";
    }

    /**
     * Runs on every stop and records step timing, version, account type, connection type and
     * benchmark fields; when connInfo is null the server-derived fields are skipped.
     */
    @Override
    protected void fillTracking(@NonNull TrackingContext tracking,
                                @NonNull ServerBean serverBean) {
        log.trace("");
        // Reports this run's duration minus the one saved by doAuth; after connectAndAuth or
        // release, lastDuration is 0 unless doAuth has run since.
        tracking.addRecvStats(getDuration() - lastDuration, getStartTime(), getEndTime());
        tracking.setStreamType(6);

        final ServerInfoBean serverInfo = connInfo != null ? connInfo.serverInfo : null;
        log.trace("serverInfo:{}", connInfo);

        // The bean's device id takes precedence; serverInfo.versionStr() is used only when it is
        // null, and nothing is set when both are missing.
        String appVersion = serverBean.getDeviceId();
        if (appVersion == null && serverInfo != null) {
            appVersion = serverInfo.versionStr();
        }
        if (appVersion != null) {
            tracking.setAppVersion(appVersion);
        }

        // Account type is set only for work type 2. Any of the three teams gives 1, ahead of the
        // anywhere_access product giving 2 and then the freemium product giving 3; with none of
        // these it stays unset.
        if (2 == serverBean.getMacWorkType()) {
            final FeatureSet featureSet = FeatureManager.getInstance().getFeatures();
            if (featureSet.hasTeam("business_team")
                    || featureSet.hasTeam("support_team")
                    || featureSet.hasTeam("rmm_team")) {
                tracking.setAccountType(1);
            } else if (featureSet.hasProduct("anywhere_access")) {
                tracking.setAccountType(2);
            } else if (featureSet.hasProduct("galsario_freemium")) {
                tracking.setAccountType(3);
            }
        }

        if (serverInfo != null) {
            tracking.setConnectionType(serverInfo.sessionConnType());
        }
        if (benchmark != null) {
            tracking.setCdnCode(benchmark.error);
            tracking.setQuicResult((int)benchmark.t_quic_cmd_bindr);
            tracking.setQuicFlag((int)benchmark.t_quic_cmd_regr);
            tracking.setQuicAttempt((int)benchmark.t_quic_session);
        }

    }
}
