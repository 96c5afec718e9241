/*
 * Drives one connect attempt at a time through a bound client service and turns the service's
 * builder events into ConnectResult values for a single callback. bind() binds and starts the
 * service; onClientReady registers the builder and status listeners, and a later started status
 * marks the service usable, pushes the background timeout options and runs any connect queued
 * before then. connect() either starts a connector at once or queues it. The id it gets back is
 * kept in sessionId, which filters incoming builder events and is the handle for stop, resume,
 * retry, cancel and the getters. setCallback has to come before connect, because connect reports
 * through the callback immediately when it queues.
 */
package com.galsario.remote.session.connector.mvvm.model;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.service.StreamerStatus;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.EmptyClientCallback;
import com.galsario.remote.service.EmptyBuilderListener;
import com.galsario.remote.service.ClientServiceConnection;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.session.builder.ValueResolver;
import com.galsario.remote.session.builder.EnabledStringSupplier;
import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.session.builder.BuildErrors;
import com.galsario.remote.utils.AppConstants;
import com.galsario.remote.utils.CategoryUtils;

import options.BackgroundTimeoutOptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionConnectorImpl implements SessionConnector {
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");

    /**
     * 0 stands for no connector id. Every method that passes the id to the service either returns
     * early or yields null while it is 0, which covers the gap between a queued connect and the
     * started status that runs it.
     */
    private long sessionId = 0;
    private final Context context;
    /**
     * Kept from the last connect call, both to run a queued connect and to resolve sub-session ids
     * in onBuilderStatus.
     */
    private ServerBean serverBean;
    private SessionConfig option;
    /**
     * Set when connect arrives before the service has reported a started status. Cleared when the
     * queued connect runs, by cancel, and when the client is lost or unbinding.
     */
    private boolean pendingConnect;
    /**
     * Becomes true only on a started status, not in onClientReady, so a connect made between
     * binding and that status is queued.
     */
    private boolean serviceConnected;

    /**
     * Null until setOptions is called; while it is null, a started status pushes no background
     * options.
     */
    private BackgroundTimeoutOptions options;

    @Nullable
    private ConnectCallback callback;

    public SessionConnectorImpl(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Logs when the stored id ends up as 0, which happens when startConnector returns 0; after
     * that, stop, resume, retry and the getters do nothing.
     */
    private void setSessionId(long id) {
        if (this.sessionId != id) {
            this.sessionId = id;
        }
        if (this.sessionId == 0L) {
            logger.info("assign an invalid sessionId:{}", id);
        }
    }

    private final EmptyClientCallback serviceConnectionListener = new EmptyClientCallback() {

        @Override
        public void onStatusUpdate(StreamerStatus status) {
            super.onStatusUpdate(status);

            if (status == null) {
                return;
            }

            // Only a started status changes any state here. Each started status pushes the options
            // again, while the queued connect runs only once because the flag is cleared.
            if (status.isStarted()) {
                serviceConnected = true;
                // The options are pushed before the queued connect below starts, and only if
                // setOptions was called. The degradation flag is sent only in debug builds,
                // encoded as 1 or 0.
                if (options != null) {
                    if (AppConstants.isDebugBuild()) {
                        serviceController.setSessionManagerOption(
                                ClientService.BackgroundOption.OPT_ENABLE_NETWORK_DEGRADATION,
                                options.isNetworkDegradationEnabled() ? 1 : 0);
                    }

                    // Background timeouts per session type
                    serviceController.setSessionManagerOption(
                            ClientService.BackgroundOption.OPT_BACKGROUND_TIMEOUT,
                            options.getBackgroundTimeout(0));
                    serviceController.setSessionManagerOption(
                            ClientService.BackgroundOption.OPT_BACKGROUND_TIMEOUT_FILE,
                            options.getBackgroundTimeout(3));
                    serviceController.setSessionManagerOption(
                            ClientService.BackgroundOption.OPT_BACKGROUND_TIMEOUT_CHAT,
                            options.getBackgroundTimeout(2));
                    serviceController.setSessionManagerOption(
                            ClientService.BackgroundOption.OPT_BACKGROUND_TIMEOUT_CMPT,
                            options.getBackgroundTimeout(4));
                }

                // Runs the connect that connect() deferred, using the server and config it stored.
                // The callback already got a started result with id 0, so the real id reaches this
                // object only through setSessionId and is never passed to the callback from here.
                if (pendingConnect) {
                    logger.info("execute the pending action when ClientServiceConnection connected");
                    final long id = serviceController.startConnector(serverBean, option);
                    setSessionId(id);
                    pendingConnect = false;
                }
            }
        }
    };

    /**
     * Tracks the bind to the client service, and is also the API object used for every service
     * call in this class.
     */
    private final ClientServiceConnection serviceController = new ClientServiceConnection() {
        @Override
        public void onClientReady(ClientServiceApi service) {
            logger.trace("");
            serviceController.registerBuilderListener(sessionListener);
            serviceController.registerClient(serviceConnectionListener);
        }

        @Override
        public void onClientLost(ClientServiceApi service) {
            // Unregistering is skipped when the service is null, but both flags are reset either
            // way. A queued connect is therefore dropped, and the next connect queues again until
            // a fresh started status arrives.
            if (service != null) {
                serviceController.unregisterBuilderListener(sessionListener);
                serviceController.unregisterClient(serviceConnectionListener);
            }
            pendingConnect = false;
            serviceConnected = false;
        }

        @Override
        public void onClientUnbinding(ClientServiceApi service) {
            // Same cleanup as onClientLost, applied when the client is unbinding.
            if (service != null) {
                serviceController.unregisterBuilderListener(sessionListener);
                serviceController.unregisterClient(serviceConnectionListener);
            }
            pendingConnect = false;
            serviceConnected = false;
        }
    };

    /**
     * Translates builder events that belong to this connector into ConnectResult values and passes
     * each one to callback.
     */
    private final BuildErrors.BuilderListener sessionListener = new EmptyBuilderListener() {
        @SuppressLint("SwitchIntDef")
        @Override
        public void onBuilderStatus(long builderId, BuildErrors.BuilderStatus scene, @NonNull BuildErrors.BuilderResult result) {
            final BaseSession serverSession = serviceController.getSessionById(builderId);
            // The event may belong to a sub session of the current one
            long sub_sessionId = 0;
            // The sub id is resolved only when the service knows the session and connect has
            // stored a server; otherwise it stays 0 and only an exact id match is accepted.
            if (serverSession != null && serverBean != null) {
                sub_sessionId = new ValueResolver()
                        .setDefaultValue(serverBean.getMacUid())
                        .setIndex(serverSession.serverInfoFlags)
                        .setOverrideValue(EnabledStringSupplier.fromBean(serverBean).get())
                        .setUseOverride(CategoryUtils.isOverrideCategory(serverBean.getCategory()))
                        .resolve();
            }

            // An event passes if its id equals sessionId, or if the resolved sub id is non-zero
            // and equals sessionId. For example, with sessionId 42, builderId 57 and a resolved
            // sub id of 42, the event passes and the result carries 57; with a sub id of 0 or 31
            // it is dropped.
            if (builderId != sessionId && (sub_sessionId == 0 || sessionId != sub_sessionId)) {
                logger.warn("buildId mismatch, builderId:{}, subId:{}, mSessionId:{}", builderId, sub_sessionId, sessionId);
                return;
            }

            setSessionId(sessionId);
            // Without a callback, a matching event is dropped rather than kept for a later
            // setCallback.
            if (callback == null) {
                logger.warn("no callback, skip");
                return;
            }
            switch (scene) {
                case FINISH: {
                    // Uses the service's own result fields, not the server and config stored by
                    // connect, and this is the only case that passes deviceId on.
                    callback.onResult(ConnectorResult.finished(ConnectResult.finished(
                            builderId,
                            result.serverBean,
                            result.option,
                            result.deviceId)));
                    break;
                }
                case PAUSE: {
                    final BuildErrors.BuilderError error = result.error;
                    // A pause with no error delivers nothing. Each error sets either reason, which
                    // ends as a paused result, or code, which ends as an error result; if reason
                    // is set, it takes priority over code.
                    if (error != null) {
                        int reason = ConnectResult.NONE;
                        int code = ConnectResult.CODE_NONE;
                        switch (error) {
                            case ERROR_AUTH_EMPTY_PWD:
                                reason = ConnectResult.REASON_EMPTY_PASSWORD;
                                break;
                            case ERROR_AUTH_NEED_OSC:
                                reason = ConnectResult.REASON_NEED_OSC;
                                break;
                            case ERROR_AUTH_OSC_EXPIRED:
                                reason = ConnectResult.REASON_OSC_EXPIRED;
                                break;

                            case ERROR_AUTH_OSC_INVALID:
                                reason = ConnectResult.REASON_OSC_INVALID;
                                break;
                            case ERROR_AUTH_ACCOUNT_LOCKED:
                                reason = ConnectResult.REASON_ACCOUNT_LOCKED;
                                break;

                            case ERROR_CONNECT_BUILDER_BUSY:
                                code = ConnectResult.BUSY;
                                break;

                            case ERROR_FULONG_NOT_ALLOWED:
                                code = ConnectResult.ERROR_NOT_ALLOWED;
                                break;
                            case ERROR_FULONG_FORBIDDEN_TOKEN:
                                code = ConnectResult.ERROR_FORBIDDEN_TOKEN;
                                break;

                            case ERROR_FULONG_INVALID_TOKEN:
                                code = ConnectResult.ERROR_INVALID_TOKEN;
                                break;

                            case ERROR_FULONG_NEED_REFRESH:
                                code = ConnectResult.ERROR_NEED_REFRESH;
                                break;

                            case ERROR_FULONG_NEED_RELAY:
                                code = ConnectResult.ERROR_RELAY_REQUIRED;
                                break;

                            case ERROR_FULONG_AUTH_FAILED:
                                code = ConnectResult.ERROR_AUTH_FAILED;
                                break;

                            case ERROR_AUTH_PASSIVE_RDP:
                                reason = ConnectResult.REASON_PASSIVE_RDP;
                                break;

                            case ERROR_AUTH_PERFORMANCE_PACK_INCOMPATIBLE:
                                code = ConnectResult.CODE_PERFORMANCE_PACK_INCOMPATIBLE;
                                break;

                            case ERROR_AUTH_NO_AS_ADMIN:
                                reason = ConnectResult.REASON_NO_AS_ADMIN;
                                break;

                            // Three different proxy errors collapse into the single PROXY_ERROR
                            // code.
                            case ERROR_AUTH_PROXY:
                            case ERROR_PROXY_AUTH_FAILED:
                            case ERROR_PROXY_NEED_AUTH:
                                code = ConnectResult.PROXY_ERROR;
                                break;
                            case ERROR_AUTH_FAILED:
                                // A missing ack is treated the same as an unlisted one and gives
                                // CODE_AUTH_FAILED_OTHER.
                                if (result.ack == null) {
                                    code = ConnectResult.CODE_AUTH_FAILED_OTHER;
                                    break;
                                }

                                // Map the streamer's auth failure code
                                switch (result.ack) {
                                    // ack 1 depends on the server's getMacForceAuth: a non-zero
                                    // value gives a paused REASON_NOT_ALLOWED result, and 0 gives
                                    // an error with CODE_AUTH_FAILED_1.
                                    case 1: {
                                        if (result.serverBean.getMacForceAuth() != 0) {
                                            reason = ConnectResult.REASON_NOT_ALLOWED;
                                        } else {
                                            code = ConnectResult.CODE_AUTH_FAILED_1;
                                        }
                                        break;
                                    }
                                    // Of the remaining listed ack values, 2, 9 and 10 become error
                                    // codes and all the others become pause reasons.
                                    case 2:
                                        code = ConnectResult.CODE_AUTH_FAILED_2;
                                        break;
                                    case 9:
                                        code = ConnectResult.CODE_AUTH_FAILED_9;
                                        break;
                                    case 10:
                                        code = ConnectResult.CODE_AUTH_FAILED_10;
                                        break;
                                    case 12:
                                        reason = ConnectResult.REASON_NEED_REFRESH;
                                        break;
                                    case 13:
                                        reason = ConnectResult.REASON_INVALID_TOKEN;
                                        break;
                                    case 15:
                                        reason = ConnectResult.REASON_PERFORMANCE_PACK;
                                        break;
                                    case 16:
                                        reason = ConnectResult.REASON_AUTH_FAILED_16;
                                        break;
                                    case 17:
                                        reason = ConnectResult.REASON_FORBIDDEN_TOKEN;
                                        break;
                                    case 18:
                                        reason = ConnectResult.REASON_AUTH_FAILED_18;
                                        break;
                                    case 20:
                                        reason = ConnectResult.REASON_AUTH_FAILED_20;
                                        break;

                                    // Any ack value not listed, for example 3 or 11, becomes
                                    // CODE_AUTH_FAILED_OTHER.
                                    default:
                                        code = ConnectResult.CODE_AUTH_FAILED_OTHER;
                                        break;
                                }
                                break;

                            case ERROR_FEAT_STREAMER_NOT_SUPPORT:
                                code = ConnectResult.FEAT_STREAMER_NOT_SUPPORT;
                                break;

                            case ERROR_FEAT_MAX_CONCURRENT:
                                code = ConnectResult.FEAT_MAX_CONCURRENT;
                                break;

                            case ERROR_FEAT_NO_ACCESS_PERMISSION_FILETRANSFER:
                                code = ConnectResult.PERMISSION_FILE_TRANSFER;
                                break;

                            case ERROR_FEAT_NO_ACCESS_PERMISSION_CHAT:
                                code = ConnectResult.PERMISSION_CHAT;
                                break;

                            case ERROR_FEAT_NO_ACCESS_PERMISSION_AR:
                                code = ConnectResult.PERMISSION_AR;
                                break;

                            case ERROR_FEAT_NO_ACCESS_PERMISSION_SUPPORT_SESSION:
                                code = ConnectResult.PERMISSION_SUPPORT_SESSION;
                                break;


                            case ERROR_FULONG_CONCURRENT_SESSION_BUSY:
                                code = ConnectResult.ERROR_CONCURRENT_BUSY;
                                break;

                            // A cancel leaves code at CODE_NONE and reason at NONE, so it is still
                            // delivered, as an error result with code 0.
                            case ERROR_CONNECT_BUILDER_CANCEL:
                                break;
                            // Any builder error not listed above becomes UNKNOWN_ERROR.
                            default:
                                code = ConnectResult.UNKNOWN_ERROR;
                                break;
                        }

                        // Only ERROR_CONCURRENT_BUSY carries result.extra; every other code goes
                        // through the plain error factory, so its extra is null.
                        if (reason != ConnectResult.NONE) {
                            callback.onResult(ConnectorResult.paused(ConnectResult.paused(builderId, result.serverBean, result.option, reason, result.message)));
                        } else if (code == ConnectResult.ERROR_CONCURRENT_BUSY) {
                            callback.onResult(ConnectorResult.error(ConnectResult.errorWithExtra(builderId, result.serverBean, result.option, code, result.message, result.extra)));
                        } else {
                            callback.onResult(ConnectorResult.error(ConnectResult.error(builderId, result.serverBean, result.option, code, result.message)));
                        }
                    }
                    break;
                }
                case STOPPED:
                    callback.onResult(ConnectorResult.stopped(ConnectResult.stopped(builderId, result.serverBean, result.option)));
                    break;
                case STARTED:
                case RESUME: {
                    // A started or resumed builder whose mode is 5 is reported as paused with
                    // REASON_PERFORMANCE_PACK instead of started; any other mode gives a started
                    // result.
                    if (result.mode == 5) {
                        callback.onResult(ConnectorResult.paused(ConnectResult.paused(builderId, result.serverBean, result.option, ConnectResult.REASON_PERFORMANCE_PACK, result.message)));
                    } else {
                        callback.onResult(ConnectorResult.started(ConnectResult.started(builderId, result.serverBean, result.option)));
                    }
                    break;
                }
                // Any other status is ignored.
                default:
                    break;
            }
        }

        @Override
        public void onBuilderProgress(long connectorId, int event, long builderId, ServerBean serverBean, SessionConfig option) {
            super.onBuilderProgress(connectorId, event, builderId, serverBean, option);
            // Unlike onBuilderStatus, this does not compare connectorId with sessionId. Event 0
            // from any connector reaches the callback as a paused REASON_AUTH_FAILED_16 result
            // with no message, and all other events are ignored.
            switch (event) {
                case 0:
                    if (callback != null) {
                        callback.onResult(ConnectorResult.paused(ConnectResult.paused(connectorId, serverBean, option, ConnectResult.REASON_AUTH_FAILED_16, null)));
                    }
                    break;
            }
        }
    };

    @Nullable
    @Override
    public ServerBean getServerBean() {
        // Asks the service by id rather than returning the stored serverBean, so it returns null
        // while a connect is queued or whenever the id is 0.
        return sessionId != 0 ? serviceController.getConnectorServer(sessionId) : null;
    }

    @Override
    public void release() {
        logger.trace("this:{}", this);
        // Only unbinds; callback, sessionId and the stored server and config are all left as they
        // are.
        serviceController.unbindClient(context);
    }

    @Override
    @Nullable
    public BaseSession getSession() {
        return sessionId != 0 ? serviceController.getSessionById(sessionId) : null;
    }

    @Override
    public void stop() {
        logger.trace("this:{}", this);
        if (sessionId == 0) {
            return;
        }
        // Ends the session through stopSession, whereas cancel uses stopConnectorById; both do
        // nothing while the id is 0.
        serviceController.stopSession(sessionId);
    }

    @Override
    public void resume() {
        logger.trace("this:{}", this);
        if (sessionId == 0) {
            return;
        }
        // Does nothing for a connect that is still queued, because its id stays 0 until the
        // started status runs it.
        serviceController.resumeConnectorById(sessionId);
    }

    @Override
    public void retry() {
        logger.trace("this:{}", this);
        if (sessionId == 0) {
            return;
        }
        // Like resume, this has no effect on a queued connect that has no id yet.
        serviceController.retryConnector(sessionId);
    }

    @Override
    public long connect(@NonNull ServerBean serverBean, @NonNull SessionConfig option) {
        logger.trace("this:{}", this);
        this.serverBean = serverBean;
        this.option = option;
        // Before a started status, the request is queued and the callback, which must be set
        // before this call, immediately gets a started result with id 0. The method returns 0, and
        // the real id is stored later without any further callback from here.
        if (!serviceConnected) {
            pendingConnect = true;
            callback.onResult(ConnectorResult.started(ConnectResult.started(0, serverBean, option)));
            return 0;
        }
        // Otherwise the service starts the connector now, and its id becomes the filter for
        // builder events; if the service returns 0, every id-based method stays inert.
        setSessionId(serviceController.startConnector(serverBean, option));
        logger.debug("session id:{}", sessionId);
        return sessionId;
    }

    @Override
    public void cancel() {
        logger.trace("this:{}", this);
        // The flag is cleared before the id check, so a queued connect is dropped even though it
        // has no id yet.
        pendingConnect = false;
        if (sessionId == 0) {
            return;
        }
        serviceController.stopConnectorById(sessionId);
    }

    @Nullable
    @Override
    public SessionConfig getOption() {
        // Like getServerBean, this reads from the service by id, so it is null while no id is
        // stored.
        return sessionId != 0 ? serviceController.getConnectorOption(sessionId) : null;
    }

    @Override
    public void setCallback(@Nullable ConnectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setOptions(@NonNull BackgroundTimeoutOptions options) {
        this.options = options;
    }

    @Override
    public void bind() {
        logger.trace("this:{}", this);
        // Binds first and then starts the service; the listeners are registered only once
        // onClientReady fires, so no event reaches this object before that.
        serviceController.bindClient(context);
        serviceController.doStartup();
    }

    @Override
    protected void finalize() throws Throwable {
        logger.trace("this:{}", this);
        super.finalize();
        // Calls release after the superclass finalizer, so the client is unbound when the object
        // is collected.
        release();
    }
}
