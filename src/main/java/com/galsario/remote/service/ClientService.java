/*
 * Android service that keeps every remote session, and the connectors that build them, on one
 * background HandlerThread. Callers reach it through the LocalBinder as a ClientServiceApi and
 * post requests onto serviceHandler. Each request looks up a session in sessionMap or a connector
 * in sessionBuilderMap by the id that startConnector returned. JNILib2 calls back with native
 * events that promote a connector's session into sessionMap, route packets and file, clipboard and
 * chat data to it, and report its end. Changes fan out to listeners through three
 * RemoteCallbackList broadcasters. Handler messages drive startServer and stopServer, which bring
 * the cloud controller, optional WebSocket channel, policy work, proxy and auth client up and down
 * while serviceState tracks the lifecycle.
 */
package com.galsario.remote.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.AnyThread;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.galsario.fulong.FulongManager;
import com.galsario.fulong.auth.AuthClient;
import com.galsario.remote.AppComponent;
import com.galsario.remote.AppComponent2;
import com.galsario.remote.AuthFailureListener;
import com.galsario.remote.ChromeOsBundle;
import com.galsario.remote.ClientProvider;
import com.galsario.remote.JNILib2;
import com.galsario.remote.audio.AudioManager2;
import com.galsario.remote.audio.AudioSink;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.BundleParams;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ConnBenchmark;
import com.galsario.remote.bean.PointerEvent;
import com.galsario.remote.bean.ProxyInfo;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.CommandJsonBean;
import com.galsario.remote.bean.SessionMessages;
import com.galsario.remote.clipboard.SessionClipData;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.filemanager.FileUtils;
import com.galsario.remote.filemanager.FileUtilsImpl;
import com.galsario.remote.filemanager.FileUtilsLegacyImpl;
import com.galsario.remote.login.LoginClient;
import com.galsario.remote.lookup.LookupResult;
import com.galsario.remote.service.policy.GatewayPolicy;
import com.galsario.remote.service.policy.PolicyBean;
import com.galsario.remote.service.policy.PolicyResult;
import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.session.builder.BuildErrors;
import com.galsario.remote.session.builder.EnabledStringSupplier;
import com.galsario.remote.session.builder.MessageListener;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.builder.SessionBuilderDesktop;
import com.galsario.remote.session.builder.SessionBuilderFactory;
import com.galsario.remote.session.builder.SessionBuilderFileTransfer;
import com.galsario.remote.session.builder.SessionControlInfo;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionEof;
import com.galsario.remote.session.builder.SessionIdGenerator;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.builder.TaskProvider;
import com.galsario.remote.session.builder.ValueResolver;
import com.galsario.remote.session.input.key.SessionKeyPacket;
import com.galsario.remote.session.sessionevent.SessionEventDispatcher;
import com.galsario.remote.utils.AppConstants;
import com.galsario.remote.utils.BitSetUtils;
import com.galsario.remote.utils.CategoryUtils;
import com.galsario.remote.utils.HexUtils;
import com.galsario.remote.utils.SystemInfo;
import com.galsario.remote.utils.work.WorkRequest;
import com.galsario.remote.video.stream.VideoSink;
import com.galsario.remote.websocket.message.WebSocketMessage;
import com.galsario.remote.websocket.message.WebSocketMessageBuilder;
import com.galsario.remote.websocket.service.WebSocketService;
import com.galsario.remote.websocket.service.WebSocketServiceImpl;
import com.galsario.remote.work.PolicySrcWorker;
import com.galsario.remote.work.PolicyWorkConfig;
import com.galsario.utils.clipboard.ClipboardManager2;
import com.galsario.utils.clipboard.SessionClipboard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientService extends Service implements JNILib2.NativeEventListener, ClientServiceApi {

    /**
     * Intent actions. The local receiver handles CLOSE, STOP_SERVER and SYSTEM_PROXY_CHANGED, and
     * sessionReceiver handles the mute and hang-up actions.
     */
    public static final String ACTION_RESUME = "com.galsario.remote.action.RESUME";
    public static final String ACTION_PAUSE = "com.galsario.remote.action.PAUSE";
    public static final String ACTION_CLOSE = "com.galsario.remote.action.CLOSE";
    public static final String ACTION_STOP_SESSION = "com.galsario.remote.action.STOP_SESSION";
    public static final String ACTION_START_SERVER = "com.galsario.remote.action.START_SERVER";
    public static final String ACTION_STOP_SERVER = "com.galsario.remote.action.STOP_SERVER";

    public static final String ACTION_MUTE_MIC = "com.galsario.remote.action.MUTE_MIC";
    public static final String ACTION_MUTE_SOUND = "com.galsario.remote.action.MUTE_SOUND";
    public static final String ACTION_HANGUP_VOICE_CALL = "com.galsario.remote.action.HANGUP_VOICE_CALL";
    public static final String ACTION_SYSTEM_PROXY_CHANGED = "com.galsario.remote.action.SYSTEM_PROXY_CHANGED";
    /**
     * Bind actions that onBind maps to the chat dispatcher or the cloud binder instead of
     * localBinder; unlike the actions above, they carry no package prefix.
     */
    public static final String ACTION_BIND_CLOUD_SERVICE = "ACTION_BIND_CLOUD_SERVICE";
    public static final String ACTION_BIND_CHAT_HISTORY = "ACTION_BIND_CHAT_HISTORY";

    /**
     * Message codes for ServiceHandler. START_SERVER and STOP_SESSION_FROM_UI drop any identical
     * messages still queued before acting, so a burst of requests collapses into one.
     */
    public static final int WHAT_START_SERVER = 1;
    public static final int WHAT_STOP_SERVER = 2;
    public static final int WHAT_STOP_SESSION_FROM_UI = 3;
    /**
     * For this code the handler forwards msg.obj as the session id and msg.arg1 as the error code
     * to the session listeners' onSessionError.
     */
    public static final int WHAT_SESSION_STOP_CALLBACK = 4;

    /**
     * Preference key under which the cloud version holder built in onCreate stores the message
     * version for the signed-in account.
     */
    public static final String MESSAGE_VERSION_KEY = "MESSAGE_VERSION";
    /**
     * Extras read by sessionReceiver. A missing SessionId reads as 0, which is also the id the
     * connector methods reject as invalid.
     */
    public static final String SESSION_ID_EXTRA = "SessionId";
    public static final String MUTE_EXTRA = "Mute";

    /**
     * Unique WorkManager name. enqueuePolicyWork replaces and stopPolicyWork cancels whatever is
     * queued under it, so at most one policy fetch is pending at a time.
     */
    private static final String WORK_POLICY_NAME = "work_policy";

    public static final long SERVICE_VERSION = 1L;
    private static final Logger logger = LoggerFactory.getLogger("ST-STR");

    /**
     * Server lifecycle. startServer moves to STARTING, then to STARTED or STOP. stopServer moves
     * to STOPPING, then to QUIT or STOP. onStartCommand moves a STOP or QUIT server back to
     * STARTING.
     */
    public enum ServiceStatus {
        STATUS_SERVER_UNDEFINED,
        STATUS_SERVER_STARTING,
        STATUS_SERVER_STARTED,
        STATUS_SERVER_STOPPING,
        STATUS_SERVER_STOP,
        STATUS_SERVER_QUIT,
    }

    /**
     * Set once in onCreate and read from binder, receiver and native callback threads, hence
     * volatile. Every Runnable this class posts runs on this looper's thread, which puts session
     * and connector work in order.
     */
    private volatile Handler serviceHandler;
    private volatile Looper handlerLooper;
    private JNILib2 jniLib;
    /**
     * Registered with networkListener only after startServer succeeds, and unregistered in
     * stopServer.
     */
    private final NetworkChangeReceiver networkReceiverHelper = new NetworkChangeReceiver();

    private LoginClient loginManager;

    private ClientServiceCallback serviceCallback;
    private ConnectionController connectionController;
    private NotificationCallback notificationCallback;
    private FileUtils fileUtils;

    private final ConcurrentHashMap<Long, BaseSession> sessionMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, BuildErrors> sessionBuilderMap = new ConcurrentHashMap<>();
    /**
     * Delayed stop Runnable for each session that has a timeout, kept so a reconnect or removal
     * can cancel it with removeCallbacks. Unlike the maps around it, this is a plain HashMap.
     */
    private final HashMap<Long, Runnable> sessionTimeoutTasks = new HashMap<>();
    /**
     * Filled in onSessionDisconnected for sessions with serverInfoFlags 0, and emptied per id by
     * removeConnector when a pinned connector fails.
     */
    private final ConcurrentHashMap<Long, BenchmarkBean> sessionBenchmarks = new ConcurrentHashMap<>();
    /**
     * Bit mask of the address families seen: 1 for IPv4, 2 for IPv6, so 3 means both. It is 0
     * until the first onDnsChanged. New connectors receive it through setMode, so connectors
     * already running keep the value they were built with.
     */
    private int netProtocolType = 0;
    private final List<Messenger> messengers = new ArrayList<>();
    /**
     * Service State
     */
    private StreamerStatus serviceState = new StreamerStatus.Builder().build();
    /**
     * Returned by onBind for a null or unrecognised action.
     */
    private final LocalBinder localBinder = new LocalBinder();

    private final ServiceStatusBroadcaster serviceStatusBroadcaster = new ServiceStatusBroadcaster();
    private final SessionBroadcaster sessionBroadcaster = new SessionBroadcaster();
    private final ConnectorBroadcaster connectorBroadcaster = new ConnectorBroadcaster();

    /**
     * Connectivity changes only toggle the connected flag in FulongManager; DNS changes recompute
     * netProtocolType.
     */
    private final NetworkChangeReceiver.NetworkChangeListener networkListener = new NetworkChangeReceiver.NetworkChangeListener() {
        @Override
        public void onDisconnected(Context context) {
            FulongManager.getInstance().setConnected(false);
        }

        @Override
        public void onConnected(Context context, NetworkInfo networkInfo) {
            FulongManager.getInstance().setConnected(true);
        }

        @Override
        public void onDnsChanged(@Nullable InetAddress[] dnsAddrList) {
            // A null list falls back to the device's own addresses from HexUtils; an empty but
            // non-null list does not, and yields 0. Example: one IPv4 and one IPv6 DNS server give
            // 1 | 2 = 3.
            int protocolType = 0;
            if (dnsAddrList != null) {
                for (InetAddress addr : dnsAddrList) {
                    if (addr instanceof Inet4Address) {
                        protocolType |= 1;
                    } else if (addr instanceof Inet6Address) {
                        protocolType |= 2;
                    }
                }
            } else {
                for (InetAddress addr : HexUtils.getInetAddresses()) {
                    if (addr instanceof Inet4Address) {
                        protocolType |= 1;
                    } else if (addr instanceof Inet6Address) {
                        protocolType |= 2;
                    }
                }
            }
            // Only connectors built after this point pick up the new mode.
            netProtocolType = protocolType;
            logger.debug("NetworkDNSChanged, NetProtocolType:{}", protocolType);
        }
    };

    /**
     * Created in the constructor as a lambda that forwards to onAudioStatusChanged, and handed to
     * JNILib2 in onCreate.
     */
    private final AudioManager2.DisplayChangeListener audioStatusListener;

    /**
     * Sends a local broadcast that localReceiver turns into requestServerStop(true, false), so the
     * server ends in QUIT. It only has an effect while the service exists, because localReceiver
     * is registered in onCreate and unregistered in onDestroy.
     */
    public static void sendCloseBroadcast(Context context) {
        logger.trace("");
        Intent intent = new Intent(ClientService.ACTION_CLOSE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Makes localReceiver call updateProxy, which reads the proxy preference again.
     */
    public static void sendProxyChangedBroadcast(Context context) {
        logger.trace("");
        Intent intent = new Intent(ClientService.ACTION_SYSTEM_PROXY_CHANGED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Makes localReceiver call requestServerStop(false, false), so the server ends in STOP rather
     * than QUIT.
     */
    public static void sendStopServerBroadcast(Context context) {
        logger.trace("");
        Intent intent = new Intent(ClientService.ACTION_STOP_SERVER);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Listener interface for those who want to listen to the service status changing.
     */
    public interface ServiceStatusListener extends IInterface {
        int NO_FLAGS = 0;
        int INVALID_ID = -1;

        /**
         * Callback method to notify listeners that the state is changed.
         */
        void onStatusUpdate(StreamerStatus state);
    }

    /**
     * Calls the base listener first, then each registered remote listener. RemoteCallbackList
     * drops listeners whose binder has died. Each beginBroadcast must be paired with
     * finishBroadcast, and a second broadcast cannot begin on the same list while one is running.
     */
    private static class ServiceStatusBroadcaster extends BaseServiceStatusListener {
        private final RemoteCallbackList<ServiceStatusListener> listeners = new RemoteCallbackList<>();

        /**
         * A null listener is ignored, so registerClient may pass it through unchecked.
         */
        private void register(ServiceStatusListener listener) {
            if (listener != null) {
                listeners.register(listener);
            }
        }

        private void unregister(ServiceStatusListener listener) {
            if (listener != null) {
                listeners.unregister(listener);
            }
        }

        @Override
        public void onStatusUpdate(StreamerStatus state) {
            super.onStatusUpdate(state);
            int broadcastItems = listeners.beginBroadcast();
            for (int i = 0; i < broadcastItems; ++i) {
                listeners.getBroadcastItem(i).onStatusUpdate(state);
            }
            listeners.finishBroadcast();
        }
    }

    /**
     * Receives every connector's callbacks, because startConnector sets it as each connector's
     * listener, and relays them to the registered BuilderListeners. Unlike the other two
     * broadcasters, it does not null-check in register or unregister.
     */
    private class ConnectorBroadcaster implements BuildErrors.BuilderListener {
        private final RemoteCallbackList<BuildErrors.BuilderListener> listeners = new RemoteCallbackList<>();

        private void register(BuildErrors.BuilderListener listener) {
            listeners.register(listener);
        }

        private void unregister(BuildErrors.BuilderListener listener) {
            listeners.unregister(listener);
        }

        @Override
        public void onBuilderStatus(long id, BuildErrors.BuilderStatus st, BuildErrors.BuilderResult result) {
            // Status delivery hops onto the service thread when called from elsewhere, so
            // dispatchStatus, which removes map entries and runs the broadcast, always runs there.
            // A posted delivery happens only after all work already queued.
            logger.trace("id:{}, st:{}, result:{}", id, st, result);
            // Make sure only running in handler thread
            if (Thread.currentThread() == handlerLooper.getThread()) {
                dispatchStatus(id, st, result);
            } else {
                serviceHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchStatus(id, st, result);
                    }
                });
            }
        }

        private void dispatchStatus(long id, BuildErrors.BuilderStatus st, BuildErrors.BuilderResult result) {
            // The dispatcher receives the builder before removeConnector runs. For a STOPPED or
            // FINISH status, the entry is gone by the time listeners hear of it, so
            // getConnectorServer and getConnectorOption return null for that id.
            SessionEventDispatcher.getInstance().onBuilderEvent(sessionBuilderMap.get(id));

            if (st == BuildErrors.BuilderStatus.STOPPED || st == BuildErrors.BuilderStatus.FINISH) {
                removeConnector(id);
            }
            int broadcastItems = listeners.beginBroadcast();
            for (int i = 0; i < broadcastItems; ++i) {
                listeners.getBroadcastItem(i).onBuilderStatus(id, st, result);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onBuilderProgress(long id, int action, long value, ServerBean server, SessionConfig builderOption) {
            int broadcastItems = listeners.beginBroadcast();
            for (int i = 0; i < broadcastItems; ++i) {
                listeners.getBroadcastItem(i).onBuilderProgress(id, action, value, server, builderOption);
            }
            listeners.finishBroadcast();
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Each method relays one session event to every registered SessionListener under a
     * beginBroadcast and finishBroadcast pair. The event sources are native callbacks, posted
     * requests and the handler messages.
     */
    private class SessionBroadcaster implements SessionListener {
        private final RemoteCallbackList<SessionListener> listeners = new RemoteCallbackList<>();

        private void register(SessionListener sessionsListener) {
            if (sessionsListener != null) {
                listeners.register(sessionsListener);
            }
        }

        private void unregister(SessionListener sessionsListener) {
            if (sessionsListener != null) {
                listeners.unregister(sessionsListener);
            }
        }

        @Override
        public void onSessionDuration(long id, long duration) {
            int broadcastItems = listeners.beginBroadcast();
            for (int i = 0; i < broadcastItems; ++i) {
                listeners.getBroadcastItem(i).onSessionDuration(id, duration);

            }
            listeners.finishBroadcast();
        }

        @Override
        public void onSessionError(long id, int errorCode) {
            int broadcastItems = listeners.beginBroadcast();
            for (int i = 0; i < broadcastItems; ++i) {
                listeners.getBroadcastItem(i).onSessionError(id, errorCode);

            }
            listeners.finishBroadcast();
        }

        @Override
        public void onSessionChanged(BaseSession streamer) {
            int broadcastItems = listeners.beginBroadcast();
            for (int i = 0; i < broadcastItems; ++i) {
                listeners.getBroadcastItem(i).onSessionChanged(streamer);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onSessionStatus(long id, final BaseSession.SessionStatus newStatus, BaseSession streamer) {
            int broadcastItems = listeners.beginBroadcast();
            for (int i = 0; i < broadcastItems; ++i) {
                listeners.getBroadcastItem(i).onSessionStatus(id, newStatus, streamer);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onSessionUpdate(long id) {
            int broadcastItems = listeners.beginBroadcast();
            for (int i = 0; i < broadcastItems; ++i) {
                listeners.getBroadcastItem(i).onSessionUpdate(id);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onSupportChanged(BaseSession streamer, boolean isSupported) {
            int broadcastItems = listeners.beginBroadcast();
            for (int i = 0; i < broadcastItems; ++i) {
                listeners.getBroadcastItem(i).onSupportChanged(streamer, isSupported);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onFileSupportChanged(BaseSession streamer, boolean isSupported) {
            int broadcastItems = listeners.beginBroadcast();
            for (int i = 0; i < broadcastItems; ++i) {
                listeners.getBroadcastItem(i).onFileSupportChanged(streamer, isSupported);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onTransferSupportChanged(BaseSession streamer, boolean isSupported) {
            int broadcastItems = listeners.beginBroadcast();
            for (int i = 0; i < broadcastItems; ++i) {
                listeners.getBroadcastItem(i).onTransferSupportChanged(streamer, isSupported);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onNetworkLevel(BaseSession streamer, final int netLevel) {
            int broadcastItems = listeners.beginBroadcast();
            for (int i = 0; i < broadcastItems; ++i) {
                listeners.getBroadcastItem(i).onNetworkLevel(streamer, netLevel);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onShowProgress(BaseSession streamer, boolean showProgress) {
            int broadcastItems = listeners.beginBroadcast();
            for (int i = 0; i < broadcastItems; ++i) {
                listeners.getBroadcastItem(i).onShowProgress(streamer, showProgress);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onSessionInfo(BaseSession streamer, CommandJsonBean info) {
            int broadcastItems = listeners.beginBroadcast();
            for (int i = 0; i < broadcastItems; ++i) {
                listeners.getBroadcastItem(i).onSessionInfo(streamer, info);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onConfigMessage(BaseSession streamer, SessionMessages.ConfigMessage info) {
            int broadcastItems = listeners.beginBroadcast();
            for (int i = 0; i < broadcastItems; ++i) {
                listeners.getBroadcastItem(i).onConfigMessage(streamer, info);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onStreamsChanged(long id, int[] ids, boolean[] actives) {
            int broadcastItems = listeners.beginBroadcast();
            for (int i = 0; i < broadcastItems; ++i) {
                listeners.getBroadcastItem(i).onStreamsChanged(id, ids, actives);
            }
            listeners.finishBroadcast();
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Keeps the last WebSocket status so sendWsMessage can replay it at once to a newly set
     * listener; the status is 0 before the first update. Errors and timeouts reported by the
     * socket are ignored.
     */
    private class WebSocketListener implements WebSocketService.WebSocketStatusListener {
        private int status = 0;

        @Override
        public void onStatus(int status) {
            if (wsMessageListener != null) {
                wsMessageListener.onStatus(status);
            }
            this.status = status;
        }

        @Override
        public void onError(WebSocketService.WebSocketError error) {

        }

        @Override
        public void onTimeout(long timeoutToMs) {

        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * Runs on CServiceThread and carries out server start and stop and the UI session stop and
     * error codes.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_START_SERVER: {
                    logger.trace("MSG_START_SERVER");
                    // Any further start requests queued behind this one are dropped. startServer
                    // also returns early when the server is already started.
                    serviceHandler.removeMessages(WHAT_START_SERVER);
                    startServer();
                    break;
                }
                case WHAT_STOP_SERVER: {
                    // arg1 carries quitApp and arg2 carries isInfraGenUpdate. onDestroy and
                    // onStartCommand send this code with both args 0, so those stops end in STOP
                    // rather than QUIT.
                    logger.trace("MSG_STOP_SERVER quitApp:{}", msg.arg1 > 0);
                    stopServer(msg.arg1 > 0, msg.arg2 > 0);
                    break;
                }
                case WHAT_STOP_SESSION_FROM_UI: {
                    logger.trace("MSG_STOP_SESSION_FROM_UI");
                    // Removal matches on the message code only, so queued stop requests for other
                    // session ids are dropped along with duplicates. msg.obj must be a Long
                    // session id; reason 7 matches the public stopSession.
                    serviceHandler.removeMessages(WHAT_STOP_SESSION_FROM_UI);
                    stopSession((Long) msg.obj, 7);
                    break;
                }
                case WHAT_SESSION_STOP_CALLBACK: {
                    sessionBroadcaster.onSessionError((Long) msg.obj, msg.arg1);
                    break;
                }
                default: {
                    final String errMsg = "Unknown message:" + msg;
                    logger.warn(errMsg);
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    }

    /**
     * Replaces any stop request still queued, so the flags of the latest request win. Example:
     * CLOSE followed by STOP_SERVER before the handler runs leaves only quitApp false, and the
     * server ends in STOP.
     */
    private void requestServerStop(boolean quitApp, boolean isInfraGenUpdate) {
        logger.trace("");
        serviceHandler.removeMessages(WHAT_STOP_SERVER);
        serviceHandler.obtainMessage(WHAT_STOP_SERVER, quitApp ? 1 : 0, isInfraGenUpdate ? 1 : 0)
                .sendToTarget();
    }

    @Override
    public void doStartup() {
        logger.trace("");
        // Same collapsing as in ServiceHandler: a start request already queued is replaced, not
        // duplicated.
        serviceHandler.removeMessages(WHAT_START_SERVER);
        serviceHandler.obtainMessage(WHAT_START_SERVER).sendToTarget();
    }

    /**
     * The connectors run in the server, so starting them is starting the server.
     */
    @Override
    public void startSessionBuilder() {
        doStartup();
    }

    public void shutdownServer() {
        requestServerStop(false, false);
    }

    @AnyThread
    @Override
    public int getSessionCount() {
        return sessionMap.size();
    }

    @AnyThread
    @Override
    public BaseSession getSessionById(long id) {
        return sessionMap.get(id);
    }

    @Override
    public void setFulongContext(ClientProvider userProvider) {
        this.userSession = userProvider;
    }

    @Override
    @WorkerThread
    public BaseSession getSession(String hostId, String relayUID, int type) {
        BaseSession session;
        for (Map.Entry<Long, BaseSession> entry : sessionMap.entrySet()) {
            session = entry.getValue();
            if (type != session.serverInfoFlags) {
                continue;
            }
            if (TextUtils.equals(hostId, session.deviceId)) {
                return session;
            }
            if (TextUtils.isEmpty(hostId) && TextUtils.equals(relayUID, session.subDeviceId) && !TextUtils.isEmpty(relayUID)) {
                return session;
            }
        }
        return null;
    }

    @AnyThread
    @Override
    public void pauseSession(final long id) {
        logger.trace("");
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                final BaseSession session = sessionMap.get(id);
                if (session == null) {
                    logger.info("session already stopped");
                } else {
                    session.sendPause();
                }
            }
        });
    }

    @AnyThread
    @Override
    public void resumeSession(final long id) {
        logger.trace("");
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                final BaseSession session = sessionMap.get(id);
                if (session == null) {
                    logger.info("session already stopped");
                } else {
                    session.sendResume();
                }
            }
        });
    }

    @AnyThread
    @Override
    public void startSession(final long id) {
        logger.trace("");
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                final BaseSession session = sessionMap.get(id);
                if (session == null) {
                    // Logged as an error here, because a start for an id with no session means the
                    // connector never produced one.
                    logger.error("session haven't started, sessionId:{}", id);
                } else {
                    session.sendStart();
                }
            }
        });
    }

    @AnyThread
    @Override
    public void sendKeyPacket(final long id, final SessionKeyPacket packet) {
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                final BaseSession session = sessionMap.get(id);
                if (session == null) {
                    logger.info("session already stopped");
                } else {
                    session.sendKeyPacket(packet);
                }
            }
        });
    }

    /**
     * Stop the underlying stream request
     */
    @AnyThread
    @Override
    public void stopSession(final long id) {
        stopSession(id, 7);
    }

    @AnyThread
    private void stopSession(final long id, final int reason) {
        logger.trace("");
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.info("doSessionStop+, id:{}", id);
                final BaseSession session = sessionMap.get(id);
                // If no session exists or it is already STOP, onSessionDisconnected still runs
                // with NORMAL_EOF. That way serviceCallback and the listeners get a stop notice
                // even for an unknown id, with a null session and STATUS_SESSION_STOP.
                boolean ret = session != null && sendStop(session, reason);
                if (!ret) {
                    logger.info("session already stopped, or had removed");
                    onSessionDisconnected(id, SessionEof.NORMAL_EOF);
                }
                logger.info("doSessionStop-, id:{}, ret:{}", id, ret);
            }
        });
    }

    /**
     * Records why the session is stopped and asks the remote side to stop it. False when the
     * session has already stopped.
     */
    private boolean sendStop(BaseSession session, int reason) {
        if (session.status == BaseSession.SessionStatus.STATUS_SESSION_STOP) {
            return false;
        }
        // The reason is recorded before the stop request goes out. onSessionDisconnected later
        // sets the reason again from the native eof.
        session.setDisconnectReason(new SessionEof.Builder().setReason(reason).build());
        session.sendStop();
        return true;
    }

    @AnyThread
    @Override
    public void sendMouseEvent(final long id, final PointerEvent mouseEvent) {
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                final BaseSession session = sessionMap.get(id);
                if (session == null) {
                    logger.info("session already stopped");
                } else {
                    session.sendPacket(mouseEvent);
                }
            }
        });
    }

    @AnyThread
    @Override
    public void sendCommand(long id, SessionCmdBean cmd) {
        logger.trace("");
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                final BaseSession session = sessionMap.get(id);
                if (session == null) {
                    logger.info("session already stopped");
                } else {
                    session.sendCommand(cmd);
                }
            }
        });
    }

    @AnyThread
    @Override
    public void performSessionAction(long id, BundleParams params) {
        logger.trace("");
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                final BaseSession session = sessionMap.get(id);
                if (session == null) {
                    logger.info("session already stopped");
                } else {
                    session.sendRemoteCommand(params);
                }
            }
        });
    }

    /**
     * Drops a closed session from the service, as its removal by the native side does.
     */
    @AnyThread
    @Override
    public void removeSession(long id) {
        logger.trace("id:{}", id);
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                onSessionRemoved(id);
            }
        });
    }

    /**
     * Tells the session listeners the session's current status again.
     */
    @AnyThread
    @Override
    public void notifySession(long id) {
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                final BaseSession session = sessionMap.get(id);
                if (session != null) {
                    sessionBroadcaster.onSessionStatus(id, session.status, session);
                }
            }
        });
    }

    @Override
    public void sendSessionChat(long sessionId, String chat) {
        // The text goes out through the chat dispatcher and is recorded with the controller using
        // type 1 and the flag true; chatCallback records received chats with the flag false.
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                final BaseSession session = sessionMap.get(sessionId);
                if (session == null) {
                    logger.info("session already stopped");
                } else {
                    chatService.sendContent(sessionId, chat);
                    if (connectionController != null) {
                        connectionController.addChat(session.serverBean, 1, chat, true);
                    }
                }
            }
        });
    }

    @Override
    public void sendWsMessage(com.galsario.remote.service.WebSocketListener listener) {
        // Only stores the message listener, which webSocketCallback and WebSocketListener then
        // feed. A non-null listener is given the cached socket status at once, on the calling
        // thread; null detaches it.
        wsMessageListener = listener;
        if (listener != null) {
            listener.onStatus(webSocketListener.getStatus());
        }
    }

    @Override
    public void sendWsText(String text) {
        // The socket exists only after a startServer run with the WebSocket preference enabled;
        // until then the text is dropped with a warning.
        if (webSocketService != null) {
            webSocketService.send(text);
        } else {
            logger.warn("web socket service has not init");
        }
    }

    @Override
    public void onSessionCommand(long id, byte[] bytes) {
        // Runs on the caller's thread, not posted. The session parses the command and reports
        // quality, JSON info and privilege changes, which go out as network level, session info
        // and show-progress events.
        final BaseSession session = getSessionById(id);
        if (session != null) {
            session.handleSessionDataCommand(new SessionMessages.CommandMessage(id, bytes).command, new BaseSession.SessionCommandListener() {

                @Override
                public void onQualityChanged(int netLevel) {
                    sessionBroadcaster.onNetworkLevel(session, netLevel);
                }

                @Override
                public void onJsonCommand(CommandJsonBean info) {
                    sessionBroadcaster.onSessionInfo(session, info);
                }

                @Override
                public void onPrivilegeChanged(boolean isEnabled) {
                    sessionBroadcaster.onShowProgress(session, isEnabled);
                }
            });
        } else {
            logger.info("session already stopped");
        }
    }

    @Override
    public void retryConnector(long id) {
        // 0 is the id startConnector returns when it refuses a null server, so the id-based
        // connector methods reject it before posting.
        if (0 == id) {
            logger.warn("invalid session builder Id");
            return;
        }

        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                final BuildErrors builder = sessionBuilderMap.get(id);
                if (builder != null) {
                    builder.retry();
                } else {
                    logger.info("connector already stopped");
                }
            }
        });
    }

    @Override
    public void stopConnector(ServerBean server, int sessionType) {
        if (server == null) {
            logger.warn("ServerBean NPE");
            return;
        }
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                // Looked up by MAC UID and session type through findConnector, not by id.
                // stop(true) is the same call stopServer and task removal use.
                String macUid = server.getMacUid();
                final BuildErrors builder = findConnector(macUid, sessionType);
                if (builder != null) {
                    builder.stop(true);
                } else {
                    logger.info("doConnectorStop, connector already stopped");
                }
            }
        });
    }

    @Override
    public void stopConnectorById(long id) {
        logger.trace("id:{}", id);
        if (0 == id) {
            logger.warn("invalid session builder Id");
            return;
        }

        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                final BuildErrors builder = sessionBuilderMap.get(id);
                if (builder != null) {
                    builder.stop(true);
                } else {
                    logger.info("doConnectorStop, connector already stopped");
                }
            }
        });
    }

    @Override
    public void resumeConnectorById(long id) {
        if (0 == id) {
            logger.warn("invalid session builder Id");
            return;
        }

        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                final BuildErrors builder = sessionBuilderMap.get(id);
                if (builder != null) {
                    builder.resume();
                } else {
                    logger.info("connector already stopped");
                }
            }
        });
    }

    @Override
    public void resumeConnector(ServerBean server, int sessionType) {
        logger.trace("");
        if (server == null) {
            logger.warn("ServerBean NPE");
            return;
        }
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                String macUid = server.getMacUid();
                final BuildErrors builder = findConnector(macUid, sessionType);
                if (builder != null) {
                    builder.resume();
                } else {
                    logger.info("connector already stopped");
                }
            }
        });
    }

    @Override
    public long startConnector(ServerBean server, @NonNull SessionConfig option) {
        if (server == null) {
            logger.warn("ServerBean NPE");
            return 0L;
        }
        logger.trace("builderOption:{}", option);
        // The id is computed on the calling thread and returned before the posted work decides
        // what to do. ValueResolver derives it from the MAC UID and option.bufferSize, which
        // serves as the session type here and below. For categories CategoryUtils marks as
        // override, it uses the relay string instead. The same id keys the connector and later its
        // session.
        final long id = new ValueResolver()
                .setDefaultValue(server.getMacUid())
                .setIndex(option.bufferSize)
                .setOverrideValue(EnabledStringSupplier.fromBean(server).get())
                .setUseOverride(CategoryUtils.isOverrideCategory(server.getCategory()))
                .resolve();
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                String macUid = server.getMacUid();
                String relayUid = EnabledStringSupplier.fromBean(server).get();
                int sessionType = option.bufferSize;
                BaseSession session = getSession(macUid, relayUid, sessionType);
                // A live session for this server and type means no new connector: listeners get
                // FINISH under that session's id. dispatchStatus then also removes any connector
                // stored under that id.
                if (session != null && session.status != BaseSession.SessionStatus.STATUS_SESSION_STOP) {
                    logger.info("doConnectorStart, session already in background, should resume it");
                    BuildErrors.BuilderResult result = new BuildErrors.BuilderResult.BuilderResultBuilder()
                            .setServerBean(session.serverBean)
                            .setSessionConfig(option)
                            .setSrcUuid(session.serverBean.getMacUid())
                            .build();
                    connectorBroadcaster.onBuilderStatus(session.sessionId, BuildErrors.BuilderStatus.FINISH, result);
                } else {
                    final BuildErrors builder = findConnector(macUid, sessionType);
                    if (builder == null) {
                        logger.trace("doConnectorStart serverBean hashcode:{}, uuid:{}", server.hashCode(), macUid);
                        SessionBuilder.Builder factory;
                        try {
                            // An unsupported type makes the factory throw. That ends in the
                            // STOPPED broadcast below, whose removeConnector call finds nothing to
                            // remove.
                            factory = SessionBuilderFactory.get(sessionType);
                        } catch (IllegalArgumentException e) {
                            logger.warn("SessionBuilderFactory.get IllegalArgumentException:", e);
                            factory = null;
                        }
                        if (factory != null) {
                            String packageName = getPackageName();
                            // The version stays empty when the package lookup fails.
                            String versionName = "";
                            try {
                                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                            ClientInfoBean clientInfo = new ClientInfoBean.Builder()
                                    .setVersion(versionName)
                                    .setDeviceName(option.deviceName)
                                    .setPackageName(packageName)
                                    .setClientName(option.clientName)
                                    .setUserId(loginManager.getUserName())
                                    .setDeviceUuid(userSession.get().getDevUuid())
                                    .setDeviceModel(SystemInfo.getDeviceName(getApplicationContext()))
                                    .setOsName("")
                                    .setOsVersion("")
                                    .setLocale("")
                                    .setTimezone("")
                                    .build();
                            BuildErrors newBuilder = factory.setId(id)
                                    .setSessionPolicy(session != null ? sessionMap.size() - 1 : sessionMap.size())
                                    .setJniClient(jniLib)
                                    .setServerBean(server)
                                    .setSrcUuid(server.getMacUid())
                                    .setListener(connectorBroadcaster)
                                    .setSessionConfig(option)
                                    .setCloudController(cloudService)
                                    .setClientProvider(userSession)
                                    .setContext(getApplicationContext())
                                    .setType(sessionType)
                                    .setClientInfo(clientInfo)
                                    .setMode(netProtocolType)
                                    .setUserCredentials(loginManager.getAccount().name, loginManager.getAccount().server)
                                    .setAccount(loginManager.getAccount())
                                    .setCapability(loginManager.getSrcCapability())
                                    .setAltCapability(loginManager.getSrsCapability())
                                    .build();
                            // Stored before start so that callbacks arriving during start, such as
                            // onSessionStart, onConnectorEvent and onSessionAdded, find the
                            // builder by id.
                            sessionBuilderMap.put(id, newBuilder);
                            logger.info("SessionBuilderMap ADD {}, builder:{}", id, newBuilder);
                            newBuilder.start();
                        } else {
                            logger.warn("doConnectorStart, IllegalArgumentException: no SessionBuilderAbstract.Builder");
                            BuildErrors.BuilderResult result = new BuildErrors.BuilderResult.BuilderResultBuilder()
                                    .setServerBean(server)
                                    .setSessionConfig(option)
                                    .build();
                            connectorBroadcaster.onBuilderStatus(id, BuildErrors.BuilderStatus.STOPPED, result);
                        }
                    } else {
                        logger.info("doConnectorStart, connector already in progress");
                        // The in-progress connector's current status and result are replayed under
                        // the id resolved for this call.
                        connectorBroadcaster.onBuilderStatus(id, builder.getStatus(), builder.buildResult());
                    }
                }
            }
        });
        return id;
    }

    @WorkerThread
    private BuildErrors findConnector(String uid, int sessionType) {
        // Returns the first connector whose source UUID and type both match. If more than one
        // matches, the map's iteration order decides.
        for (Map.Entry<Long, BuildErrors> entry : sessionBuilderMap.entrySet()) {
            BuildErrors builder = entry.getValue();
            if (TextUtils.equals(uid, builder.getSrcUuid()) && sessionType == builder.getType()) {
                return builder;
            }
        }

        return null;
    }

    @UiThread
    @Override
    public ServerBean getConnectorServer(long builderId) {
        // Reads the map directly, without posting. Returns null for 0, for an unknown id and for a
        // connector already removed after STOPPED or FINISH.
        if (0 == builderId) {
            logger.warn("invalid session builder Id");
            return null;
        }

        BuildErrors builder = sessionBuilderMap.get(builderId);
        if (builder != null) {
            return builder.getServerBean();
        }

        return null;
    }

    @UiThread
    @Override
    public SessionConfig getConnectorOption(long builderId) {
        if (0 == builderId) {
            logger.warn("invalid session builder Id");
            return null;
        }

        BuildErrors builder = sessionBuilderMap.get(builderId);
        if (builder != null) {
            return builder.getSessionConfig();
        }

        return null;
    }

    @Override
    public void registerBuilderListener(BuildErrors.BuilderListener listener) {
        logger.trace("listener:{}", listener);
        // Registration and catch-up both run on the service thread, so no new connector event can
        // slip in between them. The new listener alone gets each connector's recorded progress
        // events, then its current status and result.
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                connectorBroadcaster.register(listener);
                for (Map.Entry<Long, BuildErrors> entry : sessionBuilderMap.entrySet()) {
                    BuildErrors builder = entry.getValue();
                    if (builder == null) {
                        continue;
                    }
                    for (Map.Entry<Integer, Long> progress : builder.getExtraMap().entrySet()) {
                        listener.onBuilderProgress(builder.getId(), progress.getKey(), progress.getValue(),
                                builder.getServerBean(), builder.getSessionConfig());
                    }
                    listener.onBuilderStatus(builder.getId(), builder.getStatus(), builder.buildResult());
                }
            }
        });
    }

    @Override
    public void unregisterBuilderListener(BuildErrors.BuilderListener listener) {
        logger.trace("listener:{}", listener);
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                connectorBroadcaster.unregister(listener);
            }
        });
    }

    @Override
    public void registerSessionListener(SessionListener listener) {
        logger.trace("listener:{}", listener);
        // After registering, the new listener alone gets each session's current status. Then the
        // session's state holder reports the rest through the adapter below, which maps video to
        // onTransferSupportChanged and audio to onFileSupportChanged, the same pairing
        // onSessionCallback uses for live events.
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                sessionBroadcaster.register(listener);
                for (Map.Entry<Long, BaseSession> entry : sessionMap.entrySet()) {
                    BaseSession session = entry.getValue();
                    if (session == null) {
                        continue;
                    }
                    listener.onSessionStatus(session.sessionId, session.status, session);
                    session.sessionAutoLogin.notifyListener(new SessionState.SessionStateListener() {
                        @Override
                        public void onSecure(boolean isSupported) {
                            listener.onSupportChanged(session, isSupported);
                        }

                        @Override
                        public void onStarted() {
                            listener.onSessionUpdate(session.sessionId);
                        }

                        @Override
                        public void onVideo(boolean isSupported) {
                            listener.onTransferSupportChanged(session, isSupported);
                        }

                        @Override
                        public void onAudio(boolean isSupported) {
                            listener.onFileSupportChanged(session, isSupported);
                        }

                        @Override
                        public void onQuality(int netLevel) {
                            listener.onNetworkLevel(session, netLevel);
                        }

                        @Override
                        public void onSessionId(Long duration) {
                            // A null duration is not forwarded, and a recording change is
                            // forwarded only when the flag is true.
                            if (duration != null) {
                                listener.onSessionDuration(session.sessionId, duration);
                            }
                        }

                        @Override
                        public void onRecording(boolean changed) {
                            if (changed) {
                                listener.onSessionChanged(session);
                            }
                        }

                        @Override
                        @SuppressLint("WrongConstant")
                        public void onFeatures(@NonNull BitSet set) {
                            // BitSetUtils turns the feature set into parallel stream-id and
                            // boolean arrays with a fixed width of 22.
                            int[] streamIds = BitSetUtils.toIndexArray(set, 22);
                            boolean[] values = BitSetUtils.toBooleanArray(set, 22);
                            listener.onStreamsChanged(session.sessionId, streamIds, values);
                        }

                        @Override
                        public void onEnabled(boolean showProgress) {
                            listener.onShowProgress(session, showProgress);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void unregisterSessionListener(SessionListener listener) {
        logger.trace("listener:{}", listener);
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                sessionBroadcaster.unregister(listener);
            }
        });
    }

    @Override
    public void registerClient(ServiceStatusListener listener) {
        logger.trace("listener:{}", listener);
        // Unlike session and builder listeners, a client is registered on the calling thread and
        // gets the current serviceState at once.
        if (listener != null) {
            serviceStatusBroadcaster.register(listener);
            listener.onStatusUpdate(serviceState);
        }
    }

    @Override
    public void unregisterClient(ServiceStatusListener listener) {
        logger.trace("listener:{}", listener);
        if (listener != null) {
            serviceStatusBroadcaster.unregister(listener);
        }
    }

    @Override
    public void setSessionManagerOption(BackgroundOption option, int value) {
        // Passed straight to the native layer, with no posting. jniLib exists from onCreate
        // onward.
        jniLib.setOption(option, value);
    }

    public ClientService() {
        // Built here rather than at the field because the lambda calls an instance method of this
        // service.
        audioStatusListener = (renderEngineId, state) -> onAudioStatusChanged(renderEngineId, state);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Expects a non-null intent. The cloud controller is cast to IBinder, so it must also be a
        // binder.
        final String action = intent.getAction();

        if (action == null) {
            return localBinder;
        }
        switch (action) {
            case ACTION_BIND_CHAT_HISTORY:
                return chatService;
            case ACTION_BIND_CLOUD_SERVICE:
                return (IBinder) cloudService;
            default:
                return localBinder;
        }
    }

    @Override
    public void onCreate() {
        logger.trace("+");

        // The service thread is created first, because JNILib2, ServiceHandler, the system
        // receiver and the WebSocket service all run on its looper.
        final HandlerThread serviceThread = new HandlerThread("CServiceThread");
        serviceThread.start();
        handlerLooper = serviceThread.getLooper();
        serviceHandler = new ServiceHandler(handlerLooper);
        jniLib = new JNILib2(handlerLooper, this, this, audioStatusListener);
        FileUtilsLegacyImpl legacyImpl = new FileUtilsLegacyImpl();
        fileUtils = new FileUtilsImpl(legacyImpl, getApplicationContext().getContentResolver(),
                getApplicationContext());

        // Unlike the rest of the service, the chat dispatcher runs on the main looper.
        chatService = new SessionChatDispatcher(Looper.getMainLooper());
        jniLib.setChatDispatcher(chatService);
        chatService.setChatListener(chatCallback);
        chatService.setSessionLookup(chatOperationProvider);

        loginManager = getClientApp().getLoginClient();
        userSession = getClientApp().getClient();
        connectionController = getClientApp().getServiceController();
        notificationCallback = getClientApp().getServiceSettings();
        // If fetching the state callback fails, it is logged and serviceCallback stays null. Every
        // later use of it checks for null.
        try {
            serviceCallback = getClientApp().getServiceState();
        } catch (Exception e) {
            logger.error("Exception:\n", e);
        }
        if (serviceCallback != null) {
            serviceCallback.onServiceAttached(this);
        }

        final IntentFilter brIntentFilter = new IntentFilter();
        brIntentFilter.addAction(ACTION_MUTE_MIC);
        brIntentFilter.addAction(ACTION_MUTE_SOUND);
        brIntentFilter.addAction(ACTION_HANGUP_VOICE_CALL);

        // The device-idle action exists from API 23. sessionReceiver accepts it but does nothing
        // with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            brIntentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        }
        brIntentFilter.addAction(Proxy.PROXY_CHANGE_ACTION);
        // With serviceHandler as the scheduler, sessionReceiver's onReceive runs on
        // CServiceThread. The receiver is not exported to other apps.
        ContextCompat.registerReceiver(this, sessionReceiver, brIntentFilter,
                null, serviceHandler, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(ACTION_CLOSE);
        localIntentFilter.addAction(ACTION_STOP_SERVER);
        localIntentFilter.addAction(ACTION_SYSTEM_PROXY_CHANGED);
        // LocalBroadcastManager delivers to localReceiver on the main thread. Its stop requests
        // are then posted onto the service thread.
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, localIntentFilter);

        // The version holder reads and writes the preferences of whichever account loginManager
        // reports at call time. getVersion returns an empty string if the read throws.
        AppComponent2 settings = getClientApp().watchPreferences(null);
        cloudService = new CloudServiceBinder(policyControl, userSession);
        cloudService.setVersionHolder(new VersionHolder() {
            @Override
            public void setVersion(String ver) {
                settings.getUserPreferences(getApplicationContext(), loginManager.getAccount())
                        .getSharedPreferences()
                        .edit()
                        .putString(MESSAGE_VERSION_KEY, ver)
                        .apply();
            }

            @Override
            public String getVersion() {
                String version = "";
                try {
                    version = (String) settings.getUserPreferences(getApplicationContext(), loginManager.getAccount())
                            .get(7, "");
                } catch (Exception exception) {
                }
                return version;
            }
        });
        logger.trace("-");
    }

    @Override
    public void onDestroy() {
        logger.trace("+");

        try {
            // Receivers are unregistered first so that no new stop or proxy request can be queued
            // during teardown.
            unregisterReceiver(sessionReceiver);
        } catch (Exception e) {
            logger.error("unregisterBroadcasts exception:\n", e);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);

        // Drops every pending post and message, including queued session requests and session
        // timeout tasks.
        serviceHandler.removeCallbacksAndMessages(null);

        // The stop is queued on the handler, and the looper is quit safely below so it still runs.
        serviceHandler.obtainMessage(WHAT_STOP_SERVER).sendToTarget();

        boolean jniStopped = false;
        final Thread thread = handlerLooper.getThread();
        // quitSafely still delivers messages that are already due, so the WHAT_STOP_SERVER just
        // queued runs before the looper exits. The join below waits for that, so stopServer
        // finishes before the controllers are released.
        handlerLooper.quitSafely();
        while (!jniStopped) {
            try {
                thread.join();
                jniStopped = true;
            } catch (InterruptedException ignore) {
                Thread.currentThread().interrupt();
            }
        }

        if (connectionController != null) {
            connectionController.clear(true, null);
        }

        if (notificationCallback != null) {
            notificationCallback.release();
        }

        if (serviceCallback != null) {
            serviceCallback.release();
        }

        TransferRecorder recorder = getClientApp().getServiceEndpoint();
        if (recorder != null)
            recorder.release();

        logger.trace("-");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.trace("intent:{}", intent);

        if (intent != null) {
            // A non-null intent means a normal start: the service stays sticky, and a STOP or QUIT
            // state is moved back to STARTING on the service thread.
            if (serviceCallback != null) {
                serviceCallback.onServiceReady();
            }

            serviceHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (serviceState.state) {
                        case STATUS_SERVER_STOP:
                        case STATUS_SERVER_QUIT:
                            logger.trace("Service start again, while state:{}, and change the service status to starting",
                                    serviceState.state);
                            setServiceStatus(ServiceStatus.STATUS_SERVER_STARTING);
                            break;
                        default:
                            logger.trace("Service start again, while state:{}", serviceState.state);
                    }
                }
            });
            return START_STICKY;
        }

        // A null intent queues a server stop and asks the system not to recreate the service.
        serviceHandler.obtainMessage(WHAT_STOP_SERVER).sendToTarget();
        return START_NOT_STICKY;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (rootIntent == null)
            return;

        Bundle bundle = rootIntent.getExtras();
        // A task launched adjacent, in multi-window, carries a ChromeOsBundle. A missing or
        // unparsable bundle ends handling without calling super. Matching work runs on the calling
        // thread, not posted.
        if ((rootIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT) == Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT) {
            logger.debug("onTaskRemoved when multi-window closed");
            ChromeOsBundle params;
            try {
                params = ChromeOsBundle.fromBundle(bundle);
                if (params == null)
                    return;
            } catch (IllegalArgumentException e) {
                return;
            }
            logger.trace("ChromeOsBundle:{}", params);

            // multi-window closed, clean the matching connector
            Iterator<Map.Entry<Long, BuildErrors>> iterator = sessionBuilderMap.entrySet().iterator();
            while (iterator.hasNext()) {
                BuildErrors builder = iterator.next().getValue();
                int type = params.type;
                String hostId = params.hostId;
                String relayUid = params.relayUid;
                // Match on type plus either a non-null hostId equal to the connector's source
                // UUID, or a non-null relayUid equal to its relay string. Only the first match is
                // stopped. It is removed from the map right here, so a later STOPPED dispatch
                // finds nothing to remove.
                if (type == builder.getType() && ((hostId != null && TextUtils.equals(hostId, builder.getSrcUuid()))
                        || (relayUid != null && TextUtils.equals(relayUid, EnabledStringSupplier.fromBean(builder.getServerBean()).get())))) {
                    builder.stop(true);
                    iterator.remove();
                    break;
                }
            }

            // stop session in multi windows
            BaseSession session = getSession(params.hostId, params.relayUid, params.type);
            if (session != null)
                sendStop(session, 7);

            return;
        }
        // Closing the main task requests a stop with quitApp true, so the server ends in QUIT.
        if (rootIntent.getAction() == Intent.ACTION_MAIN) {
            logger.debug("onTaskRemoved when main page closed");
            requestServerStop(true, false);
        }

        logger.debug("onTaskRemoved, user had removed service's task");
        super.onTaskRemoved(rootIntent);
    }

    private class WebSocketPolicyObserver implements Observer {

        /**
         * Applies a gateway policy only while the socket exists and the server is STARTED; any
         * other notification argument is ignored. startServer adds this observer, and stopServer
         * removes it with all others through deleteObservers.
         */
        @Override
        public void update(Observable o, Object arg) {
            if (webSocketService != null && serviceState.state == ServiceStatus.STATUS_SERVER_STARTED
                    && arg instanceof GatewayPolicy) {
                applyPolicy((GatewayPolicy) arg);
            }
        }
    }

    private void applyPolicy(@Nullable GatewayPolicy gatewayPolicy) {
        logger.trace("");
        if (gatewayPolicy == null)
            return;

        // The socket is stopped in both branches, so an empty gateway leaves it stopped.
        if (TextUtils.isEmpty(gatewayPolicy.apiGateway)) {
            webSocketService.stop();
        } else {
            webSocketService.stop();
            webSocketService.setOption(WebSocketService.WebSocketOption.OPTION_ADDRESS, gatewayPolicy.apiGateway);
            try {
                WebSocketService.WebSocketOption option = WebSocketService.WebSocketOption.OPTION_PING_PONG;
                Long pingPong = gatewayPolicy.pingPong;
                // The policy gives ping-pong in seconds and the option takes milliseconds, so 30
                // becomes 30000. If this throws, for example on a null pingPong, it is logged and
                // the socket still starts without the new interval.
                webSocketService.setOption(option, pingPong * 1000L);
            } catch (Exception e) {
                logger.warn("parser websocketPolicy pingPong exception:\n", e);
            }
            webSocketService.start();
        }
    }

    /**
     * Starts the service
     */
    @WorkerThread
    private void startServer() {
        logger.trace("+");
        // Repeated start requests return here once the server is started.
        if (serviceState.isStarted()) {
            logger.trace("- server started");
            return;
        }

        // Verify if current user hasn't logout
        if (loginManager == null || (!loginManager.isLoggedIn() && !loginManager.isLoggingIn())) {
            logger.warn("User has not logon!");
            return;
        }

        // STARTING goes out before native preparation, so listeners see the transition even if the
        // start then fails.
        setServiceStatus(ServiceStatus.STATUS_SERVER_STARTING);
        jniLib.prepare();
        updateProxy();
        ServiceStatus serviceStatus;
        try {
            // startService makes this a started service, not only a bound one. If it or startInput
            // throws an Exception, the status ends as STOP, and the setup below is skipped. Any
            // other Throwable resets the status to STOP and is rethrown.
            startService(new Intent(this, ClientService.class));
            jniLib.startInput(4);
            // Reached only when both the service start and the native input start succeed.
            serviceStatus = ServiceStatus.STATUS_SERVER_STARTED;
        } catch (Exception e) {
            logger.warn("startService error:\n", e);
            serviceStatus = ServiceStatus.STATUS_SERVER_STOP;
        } catch (Throwable t) {
            setServiceStatus(ServiceStatus.STATUS_SERVER_STOP);
            throw t;
        }
        setServiceStatus(serviceStatus);
        if (serviceStatus == ServiceStatus.STATUS_SERVER_STOP) {
            logger.trace("- server start failed");
            return;
        }

        // Reached only on success; stopServer unregisters it again.
        networkReceiverHelper.register(this, null, networkListener);

        try {
            String uid = getClientApp().getLoginClient().getUserName();
            // The cloud account id is the SHA-1 hex of the user name. A RuntimeException here is
            // logged, and startup goes on without it.
            String accountId = AppConstants.sha1Hex(uid);
            cloudService.setAccountId(accountId);
            cloudService.setQueue(getClientApp().getProvider());
        } catch (RuntimeException e) {
            logger.error("CloudService setMsgPersist exception:\n", e);
        }

        AppComponent2 settings = getClientApp().watchPreferences(null);

        // Preference 12 decides whether a new WebSocket service is created on this start, with the
        // host id from preference 0.
        if ((Boolean) settings.get(12)) {
            logger.info("init Websocket service");
            String hostId = (String) settings.get(0);
            final WebSocketMessageBuilder wsMessageBuilder = new WebSocketMessageBuilder.Builder()
                    .setUserId(loginManager.getUserName())
                    .setHostId(hostId)
                    .build();

            webSocketService = new WebSocketServiceImpl(
                    handlerLooper,
                    SessionIdGenerator.next(4),
                    wsMessageBuilder
            );
            webSocketService.setNetworkCheck(new WebSocketService.NetworkCheck() {
                @Override
                public boolean isAvailable() {
                    return HexUtils.isNetworkAvailable(getApplicationContext());
                }
            });
            ((PolicyManager) PolicyManager.getInstance()).addObserver(new WebSocketPolicyObserver());
        }
        cloudService.setCallback(notificationCallback);
        cloudService.start();
        // A notification check is run at once, with delay 0, right after the cloud controller
        // starts.
        cloudService.startCheck(0L);
        PolicyBean policy = PolicyManager.getInstance().getPolicy();
        if (webSocketService != null) {
            try {
                GatewayPolicy gatewayPolicy = null;
                if (policy != null) {
                    gatewayPolicy = policy.getGateway();
                }
                // Both timeouts are 15000 ms. Options and listeners are set on each start. The
                // socket starts only when the current policy has a non-empty gateway; otherwise it
                // waits for WebSocketPolicyObserver or policy work to call applyPolicy. Any
                // exception here leaves it unstarted.
                webSocketService.setOption(WebSocketService.WebSocketOption.OPTION_CONNECTION_TIMEOUT, 15_000);
                webSocketService.setOption(WebSocketService.WebSocketOption.OPTION_READ_TIMEOUT, 15_000);
                webSocketService.setOption(WebSocketService.WebSocketOption.OPTION_DEVICE_UUID, userSession.get().getDevUuid());
                webSocketService.setOption(WebSocketService.WebSocketOption.OPTION_AUTHORIZATION, userSession.get().getAuthClient().getAuthorization());
                webSocketService.setOption(WebSocketService.WebSocketOption.OPTION_USER_AGENT, userSession.get().getUserAgent());
                webSocketService.addListeners(webSocketCallback, webSocketListener);
                if (gatewayPolicy != null && !TextUtils.isEmpty(gatewayPolicy.apiGateway)) {
                    webSocketService.setOption(WebSocketService.WebSocketOption.OPTION_ADDRESS, gatewayPolicy.apiGateway);
                    try {
                        webSocketService.setOption(WebSocketService.WebSocketOption.OPTION_PING_PONG, gatewayPolicy.pingPong * 1000L);
                    } catch (Exception e) {
                        logger.warn("parser WebSocketPolicy pingPong exception:\n", e);
                    }
                    webSocketService.start();
                } else {
                    logger.info("SRC Policy doesn't support WebSocket");
                }
            } catch (Exception e) {
                logger.warn("parser WebSocket policy exception:\n", e);
            }
        }

        // Fetched again on each start. Its auth failures go to authFailureHandler, which asks
        // policyControl to log in again.
        authClient = userSession.get().getAuthClient();
        authClient.setAuthListener(authFailureHandler);
        authClient.start();

        logger.trace("-");
    }

    /**
     * Stops the service
     */
    @WorkerThread
    private boolean stopServer(boolean quitApp, boolean isInfraGenUpdate) {
        logger.trace("+ quitApp:{}", quitApp);

        // Returns false without any teardown when already stopped. The handler ignores the return
        // value.
        if (serviceState.isStopped()) {
            logger.warn("ClientService had already stopped or recreated, skip stopSelf");
            logger.trace("- server stopped");
            return false;
        }

        // Trigger all SessionBuilder
        for (Map.Entry<Long, BuildErrors> entry : sessionBuilderMap.entrySet()) {
            final BuildErrors builder = entry.getValue();
            builder.stop(true);
        }

        // Trigger all session stop
        for (Map.Entry<Long, BaseSession> entry : sessionMap.entrySet()) {
            BaseSession session = entry.getValue();
            sendStop(session, 7);
        }

        // STOPPING is announced only after every connector and session has been told to stop.
        setServiceStatus(ServiceStatus.STATUS_SERVER_STOPPING);

        networkReceiverHelper.unregister(this);

        if (authClient != null) {
            try {
                authClient.setAuthListener(null);
                authClient.stop();
            } catch (Exception e) {

            }
        }

        // A fresh clipboard wrapper is created just to clear the clipboard and then released.
        final SessionClipboard clipboard = new ClipboardManager2(this);
        clipboard.clear();
        clipboard.release();

        if (webSocketService != null) {
            webSocketService.removeListeners(webSocketCallback, webSocketListener);
            webSocketService.stop();
        }

        ((PolicyManager) PolicyManager.getInstance()).deleteObservers();
        stopPolicyWork();
        ProxyService.stopProxy();

        cloudService.stop();
        // The native socket is stopped before the native layer is released.
        jniLib.stopSocket();

        jniLib.release();


        if (quitApp) {
            setServiceStatus(ServiceStatus.STATUS_SERVER_QUIT);
        } else {
            setServiceStatus(ServiceStatus.STATUS_SERVER_STOP);
        }

        // stopSelf ends the started state; per Android rules, clients still bound keep the service
        // alive.
        stopSelf();

        logger.trace("-");

        return true;
    }

    private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.trace("action:{}", intent.getAction());
            final String action = intent.getAction();
            // Every mute and hang-up action is handled on CServiceThread. The id is cast to a
            // desktop session, and an unknown id is ignored. Mute defaults to false when the extra
            // is missing.
            long id = intent.getLongExtra(SESSION_ID_EXTRA, 0L);
            switch (action) {
                case ACTION_MUTE_MIC: {
                    boolean isMute = intent.getBooleanExtra(MUTE_EXTRA, false);
                    logger.debug("mute:{}", isMute);
                    SessionDesktop session = (SessionDesktop) getSessionById(id);
                    if (session != null) {
                        session.sessionController.muteMic(isMute);
                    }
                    break;
                }
                case ACTION_MUTE_SOUND: {
                    boolean isMute = intent.getBooleanExtra(MUTE_EXTRA, false);
                    SessionDesktop session = (SessionDesktop) getSessionById(id);
                    if (session != null) {
                        session.sessionController.muteSound(isMute);
                    }
                    break;
                }
                case ACTION_HANGUP_VOICE_CALL: {
                    SessionDesktop session = (SessionDesktop) getSessionById(id);
                    if (session != null) {
                        session.sessionController.hangUp();
                    }
                    break;
                }
                case Proxy.PROXY_CHANGE_ACTION:
                    updateProxy();
                    break;
                case "android.os.action.DEVICE_IDLE_MODE_CHANGED":
                    break;
                default:
                    logger.warn("Unhandled Broadcast action:{}", action);
                    break;
            }
        }
    };

    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            else
                logger.trace("Local receiver, action:{}", intent.getAction());

            final String action = intent.getAction();
            if (action == null)
                return;

            switch (action) {
                // STOP_SERVER ends in STOP and CLOSE ends in QUIT; both go through
                // requestServerStop, which keeps only the latest request.
                case ACTION_STOP_SERVER:
                    requestServerStop(false, false);
                    break;
                case ACTION_CLOSE:
                    requestServerStop(true, false);
                    break;
                case ACTION_SYSTEM_PROXY_CHANGED:
                    updateProxy();
                    break;
                default:
                    logger.warn("Unhandled Local Broadcast action:{}", action);
                    break;
            }
        }
    };

    private void updateProxy() {
        logger.trace("");
        // Preference 31 holds the proxy. When it is null nothing is applied or cleared, so the
        // previously set proxy stays in place.
        ProxyInfo proxy = (ProxyInfo) getClientApp().watchPreferences(null).get(31);
        if (proxy != null) {
            if (jniLib != null)
                jniLib.setProxy(proxy.host, proxy.port, proxy.authentication);
            ProxyService.updateProxy(proxy);
        }
    }

    public class LocalBinder extends Binder {

        /**
         * Returns the whole service as a ClientServiceApi; callers in the same process use it
         * directly.
         */
        public ClientServiceApi getService() {
            // Return this instance of LocalService so clients can call public methods
            return ClientService.this;
        }
    }

    private AppComponent getClientApp() {
        // The Application must implement AppComponent, or this cast throws.
        return (AppComponent) getApplication();
    }

    /**
     * Set in onCreate and replaceable through setFulongContext. It is read when connectors are
     * built and when startServer configures the socket and auth client.
     */
    private ClientProvider userSession;

    /**
     * Listener interface for those who want to listen to the session changing.
     */
    public interface SessionListener extends IInterface {

        void onSessionDuration(long sessionId, long duration);

        /**
         * Notify the error code of the session
         */
        void onSessionError(long session, int errorCode);

        void onSessionChanged(BaseSession session);

        void onSessionStatus(long sessionId, BaseSession.SessionStatus status, BaseSession session);

        void onSupportChanged(BaseSession session, boolean isSupported);

        void onFileSupportChanged(BaseSession session, boolean isSupported);

        void onTransferSupportChanged(BaseSession session, boolean isSupported);

        void onNetworkLevel(BaseSession session, int netLevel);

        void onShowProgress(BaseSession streamer, boolean showProgress);

        void onSessionInfo(BaseSession session, CommandJsonBean info);

        void onConfigMessage(BaseSession streamer, SessionMessages.ConfigMessage info);

        void onSessionUpdate(long sessionId);

        void onStreamsChanged(long sessionId, int[] streamIds, boolean[] isFullScreens);
    }

    /**
     * onSessionPacket switches on the literal values of TYPE_SETTINGS, TYPE_DISPLAYS and
     * TYPE_EVENT rather than on these names.
     */
    private static final class SessionPacketType {
        public static final int TYPE_0 = 0;
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
        public static final int TYPE_3 = 3;
        public static final int TYPE_SETTINGS = 246;
        public static final int TYPE_247 = 247;
        public static final int TYPE_DISPLAYS = 248;
        public static final int TYPE_EVENT = 249;
        public static final int TYPE_250 = 250;
        public static final int TYPE_251 = 251;
        public static final int TYPE_252 = 252;
        public static final int TYPE_253 = 253;
        public static final int TYPE_254 = 254;
        public static final int TYPE_255 = 255;
        public static final int TYPE_32768 = 32768;
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ServiceIntDef {
    }

    /**
     * Enum for the cmd option.
     */
    public enum CommandOption {
        OPT_ENABLE_MOUSE_CMD_MODE,
        OPT_ENABLE_KBD_CMD_MODE,
        OPT_LEGACY_SWITCH_MONITOR,
    }

    /**
     * Enum for the Background option.
     */
    public enum BackgroundOption {
        OPT_BACKGROUND_TIMEOUT(0),
        OPT_BACKGROUND_TIMEOUT_FILE(1),
        OPT_ENABLE_NETWORK_DEGRADATION(2),
        OPT_RELAY_SSL_PROBE(3),
        OPT_BACKGROUND_TIMEOUT_CHAT(4),
        OPT_BACKGROUND_TIMEOUT_CMPT(5),
        OPT_QUIC_TIMEOUT(7);

        BackgroundOption(int i) {
            this.value = i;
        }

        public final int value;
    }

    /**
     * Setting the current status again does nothing and returns false. Otherwise a new immutable
     * snapshot replaces serviceState, remote clients hear of it, and then serviceCallback does.
     */
    private boolean setServiceStatus(final ServiceStatus newStatus) {
        ServiceStatus oldStatus = serviceState.state;
        if (oldStatus != newStatus) {
            logger.debug("setServiceStatus [{}] -> [{}]", oldStatus, newStatus);
            serviceState = serviceState.toBuilder().setState(newStatus).build();
            serviceStatusBroadcaster.onStatusUpdate(serviceState);
            if (serviceCallback != null) {
                serviceCallback.onStatusChanged(newStatus);
            }

            return true;
        }
        return false;
    }

    @AnyThread
    private void removeConnector(final long id) {
        logger.info("doConnectorRemove, REMOVE {}", id);
        // Removing first makes repeat calls harmless: a second call for the same id finds nothing
        // and returns.
        BuildErrors removeBuilder = sessionBuilderMap.remove(id);
        if (removeBuilder == null) {
            return;
        }

        BuildErrors.BuilderStatus st = removeBuilder.getStatus();
        SessionConfig builderOption = removeBuilder.getSessionConfig();

        // Only a pinned connector that did not succeed reaches this branch. If its session is
        // already STOP, it gets the benchmark stored at disconnect, and that entry leaves
        // sessionBenchmarks, and its server info cache is disabled. A session that is still live
        // is left alone.
        if (builderOption != null && builderOption.pinned && !st.isSuccess()) {
            // Builder error, should stop the session
            logger.warn("Abort the session reconnect flow");
            BaseSession session = sessionMap.get(id);
            if (session != null && session.status == BaseSession.SessionStatus.STATUS_SESSION_STOP) {
                session.onBenchmark(sessionBenchmarks.remove(id));
                session.getServerInfoCache().setEnabled(false);
            }
        }
    }

    private void onAudioStatusChanged(long renderEngineId, int state) {
        logger.trace("id:{}, status:{}", renderEngineId, state);
        // The render engine id is used as a session id; only desktop sessions react.
        BaseSession session = getSessionById(renderEngineId);
        if (session instanceof SessionDesktop) {
            ((SessionDesktop) session).onMicStatusChanged(renderEngineId, state);
        }
    }

    // START NativeEventInterface

    @WorkerThread
    @Override
    public void onSessionAdded(long id, ServerInfoBean serverBean) {
        logger.trace("id:{}", id);
        // The connector must still be registered under this id, and any session already stored
        // there must be STOP; otherwise the event is ignored.
        final BuildErrors builder = sessionBuilderMap.get(id);
        if (builder == null) {
            logger.warn("SessionMap, session {} already added", id);
            return;
        }

        final BaseSession old = sessionMap.get(id);
        if (old != null && old.status != BaseSession.SessionStatus.STATUS_SESSION_STOP) {
            logger.warn("SessionMap, session {} already added", id);
            return;
        }

        try {
            // getSession can block and be interrupted; the interrupt flag is then restored and
            // nothing is stored.
            final BaseSession session = builder.getSession();
            if (session == null) {
                logger.warn("session already stop {}", id);
                return;
            }
            // A stopped session under the same id means reconnect: the new session takes over the
            // old server info cache, the old entry goes, and its pending timeout is cancelled.
            if (old != null) {
                // indicate reconnect
                session.setReconnectInfo(old.getServerInfoCache());
                sessionMap.remove(id);
                Runnable oldTask = sessionTimeoutTasks.remove(id);
                if (oldTask != null) {
                    serviceHandler.removeCallbacks(oldTask);
                }
            }

            session.setHandler(serviceHandler);
            // Desktop sessions get serviceCallback as their voice call callback, and microphone,
            // sound and voice switches from preferences 21, 22 and 32.
            if (session instanceof SessionDesktop) {
                ((SessionDesktop) session).sessionController.setVoiceCallCallback((VoiceCallCallback) serviceCallback);
                AppComponent2 settings = getClientApp().watchPreferences(null);
                ((SessionDesktop) session).sessionController.setMicEnabled((Boolean) settings.get(21));
                ((SessionDesktop) session).sessionController.setSoundEnabled((Boolean) settings.get(22));
                ((SessionDesktop) session).sessionController.setVoiceEnabled((Boolean) settings.get(32));
            }
            sessionMap.put(id, session);
            logger.info("SessionMap ADD {}, session:{}", id, session);
            if (serviceCallback != null) {
                serviceCallback.onSessionBuilt(session);
            }
            sessionBroadcaster.onSessionStatus(id, session.status, session);

            // allow builder to stop after session was opened
            builder.stop(false);

            SessionControlInfo controlInfo = session.getSessionListener();
            if (controlInfo != null) {
                // The remaining time counts from the session's start, not from now. Example:
                // timeoutSec 60 and a start 15000 ms ago give a delay of 60000 - 15000 = 45000 ms.
                // If more than the limit has passed, the delay is negative, and Handler treats
                // that as zero. The task stops the session with reason 8.
                long timeoutThreshold = controlInfo.timeoutSec * 1000L;
                long played = SystemClock.uptimeMillis() - controlInfo.startTime;
                long stopDelay = timeoutThreshold - played;
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        stopSession(id, 8);
                    }
                };
                sessionTimeoutTasks.put(id, task);
                serviceHandler.postDelayed(task, stopDelay);
            }
        } catch (InterruptedException e) {
            logger.trace("onSessionAdd interruptedException:\n", e);
            Thread.currentThread().interrupt();
        }
    }

    @AnyThread
    @Override
    public void onSessionRemoved(long id) {
        logger.info("SessionMap REMOVE {}", id);
        // Nothing is broadcast here; the entry and its pending timeout simply go.
        sessionMap.remove(id);
        Runnable task = sessionTimeoutTasks.remove(id);
        if (task != null) {
            serviceHandler.removeCallbacks(task);
        }
    }

    @WorkerThread
    @Override
    public void onSessionStart(long id, int sessionType, @NonNull BuildErrors.AuthInfo authInfo, @NonNull ServerInfoBean serverInfo, @Nullable ConnBenchmark benchmark) {
        // Session details from the native side are passed to the connector; once the connector is
        // gone they are dropped.
        final BuildErrors builder = sessionBuilderMap.get(id);
        if (builder == null) {
            logger.warn("session id:{} already started", id);
            return;
        }
        builder.updateSessionInfo(sessionType, authInfo, serverInfo, benchmark);
    }

    @WorkerThread
    @Override
    public void onSessionPacket(long id, int type, byte[] bytes) {
        // Packets go only to a session stored here, and that session is cast to SessionDesktop.
        // Types other than 246, 248 and 249 are ignored.
        final SessionDesktop streamer = (SessionDesktop) getSessionById(id);
        if (streamer != null) {
            switch (type) {
                case 246: {
                    streamer.srsSettingsHolder.update(bytes);
                    break;
                }
                case 248: {
                    List<SessionMessages.DisplayInfo> list = streamer.stateHolder.parseDisplays(bytes);
                    // A null or empty display list changes nothing. Example: displays {1, main}
                    // and {2, active} give ids [1, 2], mainId 1 and activeId 2. With no active
                    // display the active id stays 0, and if several are flagged the last one wins.
                    if (list != null && list.size() > 0) {
                        int[] ids = new int[list.size()];
                        int mainId = 0;
                        int activeId = 0;
                        for (int i = 0; i < list.size(); i++) {
                            SessionMessages.DisplayInfo displayInfo = list.get(i);
                            ids[i] = displayInfo.id.intValue();
                            if (displayInfo.isActive()) {
                                activeId = displayInfo.id.intValue();
                            }
                            if (displayInfo.isMain()) {
                                mainId = displayInfo.id.intValue();
                            }
                        }
                        logger.trace("ids:{}, mainDisplay:{}, activeDisplay:{}", ids, mainId, activeId);
                        streamer.updateActiveStreams(ids, mainId, activeId);
                    }
                    break;
                }
                case 249: {
                    streamer.eventHolder.dispatch(bytes);
                    break;
                }
            }
        }
    }

    @Override
    public void onVideoEvent(long id, long pts, int key1, int key2) {
        BaseSession streamer = getSessionById(id);
        if (streamer != null) {
            final SessionDesktop desktop = (SessionDesktop) streamer;
            desktop.onVideoEvent(pts, key1, key2);
        }
    }

    @Override
    public int getCaptureFormat(long id, long userdata, int isDefaultFormat) {
        final BaseSession streamer = getSessionById(id);
        if (streamer != null) {
            final SessionDesktop client = (SessionDesktop) streamer;
            return client.getCaptureFormat(userdata, isDefaultFormat);
        }
        // Returned when no session has this id.
        return -2;
    }

    @Override
    public VideoSink getVideoSink(long id) {
        BaseSession streamer = getSessionById(id);
        if (streamer instanceof SessionDesktop) {
            // Null for a missing id or a session that is not a desktop session, as in
            // getAudioSink.
            return ((SessionDesktop) streamer).getVideoStreams();
        }
        return null;
    }

    @Override
    public AudioSink getAudioSink(long id, int streamType) {
        BaseSession streamer = getSessionById(id);
        if (streamer instanceof SessionDesktop) {
            return ((SessionDesktop) streamer).getAudioClient(streamType).getSink();
        }
        return null;
    }

    @Override
    @Deprecated
    @WorkerThread
    public void onLegacyCommand(long id, SessionCmdBean cmd) {
        BaseSession streamer = getSessionById(id);
        if (streamer != null) {
            // The command is queued on the session rather than acted on here.
            streamer.enqueueCommand(cmd);
        } else {
            logger.warn("session:{} had removed", id);
        }
    }

    @WorkerThread
    @Override
    public void onSessionInput(long id, byte[] bytes) {
        BaseSession streamer = getSessionById(id);
        if (streamer != null) {
            streamer.onMessage(new SessionMessages.SessionDataMessage(id, bytes));
        }
    }

    @WorkerThread
    @Override
    public void onSessionResponse(long id, int cmd, int resp, byte[] msg) {
        BaseSession streamer = getSessionById(id);
        if (streamer != null) {
            streamer.onMessage(new SessionMessages.ResponseMessage(id, cmd, resp, msg));
        }
    }

    @Override
    @SuppressLint("SwitchIntDef")
    @WorkerThread
    public void onSessionDisconnected(long id, @NonNull SessionEof eof) {
        logger.trace("id:{}, reason:{}", id, eof);
        // Runs for unknown ids as well: the serviceCallback notice and the status broadcast at the
        // end always go out, with STOP and a null session when none is found. The session is
        // stopped but stays in sessionMap until onSessionRemoved.
        BaseSession streamer = sessionMap.get(id);
        if (streamer != null) {
            try {
                streamer.setDisconnectReason(eof);

                logger.trace("sessionDisconnectReason:{}", streamer.getDisconnectReason());
                // Sessions with flags 0 report the benchmark and also keep it for removeConnector;
                // flags 3 only report it. Failures in this block are logged, and processing goes
                // on.
                switch (streamer.serverInfoFlags) {
                    case 0: {
                        streamer.onBenchmark(eof.benchmark);
                        sessionBenchmarks.put(id, eof.benchmark);
                        break;
                    }
                    case 3: {
                        streamer.onBenchmark(eof.benchmark);
                        break;
                    }
                }
            } catch (Exception e) {
                logger.error("Cast SESSION_DISCONNECT_REASON_ENUM exception:\n", e);
            }

            if (streamer instanceof TaskProvider) {
                ((TaskProvider) streamer).createTask(userSession.get()).start();
            }

            streamer.stop();

            AppComponent2 settings = ((AppComponent) getApplicationContext()).watchPreferences(null);
            if (settings != null) {
                // The reason comes from the eof just stored. Preference 10 or 11 decides whether
                // applyProxy is called on the application for reasons 3 and 4.
                switch (streamer.getDisconnectReason().reason) {
                    case 3: { //run-in-background timeout
                        if ((Boolean) settings.get(10)) {
                            logger.info("Finish/Terminate client apps when run-in-background timeout");
                            ((AppComponent) getApplicationContext()).applyProxy(this, true);
                        }
                        break;
                    }
                    case 4: { //idle session timeout
                        if ((Boolean) settings.get(11)) {
                            logger.info("Finish/Terminate client apps when Idle session timeout");
                            ((AppComponent) getApplicationContext()).applyProxy(this, true);
                        }
                        break;
                    }
                }
            }
        }

        if (serviceCallback != null) {
            serviceCallback.onSessionStopped(id);
        }

        sessionBroadcaster.onSessionStatus(id, streamer == null ? BaseSession.SessionStatus.STATUS_SESSION_STOP : streamer.status, streamer);
    }

    @WorkerThread
    @Override
    public void onSessionCallback(long id, int what, long pts) {
        final BaseSession session = sessionMap.get(id);
        if (session != null) {
            // The session decodes the native callback and reports through this adapter. The
            // mapping matches the replay in registerSessionListener, so late and early listeners
            // see the same event kinds.
            session.dispatchKeyEvent(what, pts, new BaseSession.SessionInputListener() {
                @Override
                public void onSecureChanged(boolean isSupported) {
                    sessionBroadcaster.onSupportChanged(session, isSupported);
                }

                @Override
                public void onStarted() {
                    sessionBroadcaster.onSessionUpdate(id);
                }

                @Override
                public void onVideoChanged(boolean supported) {
                    sessionBroadcaster.onTransferSupportChanged(session, supported);
                }

                @Override
                public void onAudioChanged(boolean isSupported) {
                    sessionBroadcaster.onFileSupportChanged(session, isSupported);
                }

                @Override
                public void onSessionIdChanged(long duration) {
                    sessionBroadcaster.onSessionDuration(id, duration);
                }

                @Override
                public void onRecordingChanged() {
                    sessionBroadcaster.onSessionChanged(session);
                }

                @Override
                public void onFeatureChanged(int[] streamIds, boolean[] isFullScreens) {
                    sessionBroadcaster.onStreamsChanged(id, streamIds, isFullScreens);
                }
            });
        }
    }

    @WorkerThread
    @Override
    public void onConnectorEvent(long id, int event, long progress) {
        final BuildErrors builder = sessionBuilderMap.get(id);
        if (builder != null) {
            // Progress is stored on the connector so that registerBuilderListener can replay it to
            // listeners that register later.
            builder.putExtra(event, progress);
            connectorBroadcaster.onBuilderProgress(id, event, progress, builder.getServerBean(), builder.getSessionConfig());
        }
    }

    @WorkerThread
    @Override
    public void onSessionCheck(long stamp) {
        logger.trace("id:{}", stamp);
        BaseSession session = sessionMap.get(stamp);
    }

    @Override
    public void onSessionEvent(long id) {
        if (serviceCallback != null) {
            serviceCallback.onSessionEvent(id);
        }
    }

    @Override
    public void onServiceReady() {
    }

    @Override
    public void onConfigBytes(long id, byte[] bytes) {
        final BaseSession session = getSessionById(id);
        if (session != null) {
            sessionBroadcaster.onConfigMessage(session, new SessionMessages.ConfigMessage(id, bytes));
        }
    }

    @WorkerThread
    @Override
    public void onChatMessage(long id, byte[] bytes) {
        if (getSessionById(id) != null) {
            SessionMessages.ChatMessage message = new SessionMessages.ChatMessage(id, bytes);
            logger.info("on new chat message:{}", message.text);
        }
    }

    @WorkerThread
    @Override
    public void onSessionOpened(long id) {
        final BaseSession session = sessionMap.get(id);
        if (session != null) {
            // The session is started before serviceCallback and the listeners hear of it. For an
            // unknown id they still hear, with a null status and session, and onSessionPaused and
            // onSessionResumed follow the same pattern.
            session.start();
        }

        if (serviceCallback != null) {
            serviceCallback.onSessionOpened(id);
        }

        sessionBroadcaster.onSessionStatus(id, session == null ? null : session.status, session);
    }

    @WorkerThread
    @Override
    public void onSessionPaused(long id) {
        logger.trace("id:{}", id);
        final BaseSession session = sessionMap.get(id);
        if (session != null) {
            session.pause();
        }

        if (serviceCallback != null) {
            serviceCallback.onSessionPaused(id);
        }

        sessionBroadcaster.onSessionStatus(id, session == null ? null : session.status, session);
    }

    @WorkerThread
    @Override
    public void onSessionResumed(long id) {
        BaseSession session = sessionMap.get(id);
        if (session != null) {
            session.resume();
        }

        if (serviceCallback != null) {
            serviceCallback.onSessionResumed(id);
        }

        sessionBroadcaster.onSessionStatus(id, session == null ? null : session.status, session);
    }

    @Override
    public void onSessionAcked(long sessionId) {
        BaseSession session = getSessionById(sessionId);
        if (session != null) {
            // An acknowledged session is reported to listeners as onSessionError with code 0.
            sessionBroadcaster.onSessionError(sessionId, 0);
        }
    }

    @Override
    public void onClipboard(long id, long result, SessionClipData[] items) {
        BaseSession session = getSessionById(id);
        if (session != null) {
            session.onClipboardData(id, result, items, getApplicationContext());
        }
    }

    @WorkerThread
    @Override
    public void onFileUpload(long id, byte[] taskId, byte[] fileId, long fileSize, long transferredSize, int error) {
        BaseSession session = getSessionById(id);
        if (session != null) {
            // Uploads and downloads both become a FileTransferMessage that differs only in
            // direction.
            session.onMessage(new SessionMessages.FileTransferMessage(id, SessionMessages.FileDirection.UPLOAD, taskId, fileId, fileSize, transferredSize, error));
        }
    }

    @WorkerThread
    @Override
    public void onFileDownload(long id, byte[] taskId, byte[] fileId, long fileSize, long transferredSize, int error) {
        BaseSession session = getSessionById(id);
        if (session != null) {
            session.onMessage(new SessionMessages.FileTransferMessage(id, SessionMessages.FileDirection.DOWNLOAD, taskId, fileId, fileSize, transferredSize, error));
        }
    }

    @WorkerThread
    @Override
    public void onFileClient(long id, FileClient.Client client) {
        final BuildErrors builder = sessionBuilderMap.get(id);
        if (builder == null) {
            logger.warn("FileSessionBuilder:{} had removed", id);
            return;
        }
        // File and desktop connectors both take the file client and feature flags from the service
        // endpoint; any other connector type is only logged.
        if (builder instanceof SessionBuilderFileTransfer) {
            final SessionBuilderFileTransfer fileTransferBuilder = (SessionBuilderFileTransfer) builder;
            fileTransferBuilder.setFileClient(client);
            fileTransferBuilder.setFeatureFlags(getClientApp().getServiceEndpoint());
        } else if (builder instanceof SessionBuilderDesktop) {
            final SessionBuilderDesktop desktopBuilder = (SessionBuilderDesktop) builder;
            desktopBuilder.setFileClient(client);
            desktopBuilder.setFeatureFlags(getClientApp().getServiceEndpoint());
        } else {
            logger.warn("SessionBuilder:{} instance mismatch SessionBuilderFileTransfer or SessionBuilderDesktop", id);
        }
    }

    @Override
    public FileUtils getFileUtils(long id) {
        // The same FileUtils instance from onCreate is shared by every session id.
        return fileUtils;
    }

    private final SessionChatDispatcher.SessionLookup chatOperationProvider = new SessionChatDispatcher.SessionLookup() {
        @Override
        public MessageListener findSession(long id) {
            // The chat dispatcher gets only sessions that implement MessageListener; others look
            // missing to it.
            BaseSession session = getSessionById(id);
            if (session == null) {
                return null;
            }

            if (!(session instanceof MessageListener)) {
                logger.trace("Session is not instance of MessageListener");
                return null;
            }

            return (MessageListener) session;
        }
    };

    private final SessionChatDispatcher.ChatListener chatCallback = new SessionChatDispatcher.ChatListener() {
        @Override
        public void onChat(long sessionId, String message, int type) {
            BaseSession session = getSessionById(sessionId);

            // Received chats are recorded only for sessions with serverInfoFlags 2 that have a
            // server bean, and only while the controller exists. Unlike sendSessionChat, the flag
            // is false.
            if (session != null && session.serverBean != null && session.serverInfoFlags == 2 && connectionController != null) {
                connectionController.addChat(session.serverBean, type, message, false);
            }
        }
    };

    // END NativeEventInterface

    // START StreamerApi

    private final PropertyChangeListener policyChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt == null)
                return;

            PolicyResult policyResult = (PolicyResult) evt.getNewValue();
            if (policyResult == null)
                return;

            // The property name is the work request id that enqueuePolicyWork registered this
            // listener under. The listener removes itself after one result, success or failure,
            // and only a successful, non-null policy reaches applyPolicy.
            String id = evt.getPropertyName();
            if (!policyResult.success) {
                logger.warn("PolicySrc work failed");
            } else {
                PolicyBean policy = (PolicyBean) policyResult.data;
                if (policy != null) {
                    applyPolicy(policy.getGateway());
                } else {
                    logger.warn("PolicySrc null policy");
                }
            }
            PolicySrcWorker.getInstance().removeListener(id, policyChangeListener);
        }
    };


    private final WebSocketListener webSocketListener = new WebSocketListener();

    /**
     * Socket events map to policyControl. Open uploads logs, a state fetches notifications with
     * that period, and an address triggers a new login. Idle checks notifications, a reconnect
     * schedules a policy fetch, and messages go to wsMessageListener.
     */
    private final WebSocketService.WebSocketCallback webSocketCallback = new WebSocketService.WebSocketCallback() {
        @Override
        public void onOpen() {
            logger.trace("");
            policyControl.onUploadLog();
        }

        @Override
        public void onState(int state) {
            logger.trace("");
            policyControl.onFetchNotifications(state);
        }

        @Override
        public void onReconnect() {
            logger.debug("");
            // The fetch waits one minute, 60000 ms. Since enqueuePolicyWork uses REPLACE, repeated
            // reconnects keep restarting that delay.
            PolicyWorkConfig request = new PolicyWorkConfig.Builder()
                    .setCloudService(cloudService)
                    .setInitialDelay(TimeUnit.MINUTES.toMillis(1L))
                    .build();
            enqueuePolicyWork(request);
        }

        @Override
        public void onAddress(String address) {
            logger.trace("");
            policyControl.onRelogin(address, false);
        }

        @Override
        public void onIdle() {
            logger.trace("");
            policyControl.onCheckNotifications();
        }

        @Override
        public void onMessage(WebSocketMessage curMessage) {
            if (wsMessageListener != null) {
                wsMessageListener.onMessage(curMessage);
            }
        }

        @Override
        public void onInterval(long statusIntervalSec) {
            logger.trace("intervalSec:{}", statusIntervalSec);
        }
    };

    /**
     * Each cloud action returns false while cloudService is still null, that is, before onCreate
     * has created it.
     */
    private final CommandPolicy policyControl = new DefaultFulongCommandHandler() {
        @Override
        public boolean onUploadLog() {
            logger.trace("");
            boolean ret = false;
            if (cloudService != null) {
                File directory = ((AppComponent) getApplicationContext()).getDataDirectory();
                cloudService.uploadLog(directory);
                ret = true;
            }
            return ret;
        }

        @Override
        public boolean onFetchNotifications(int period) {
            logger.trace("delay:{}s", period);
            boolean ret = false;
            if (cloudService != null) {
                cloudService.fetchNotifications(period);
                ret = true;
            }
            return ret;
        }

        @Override
        public boolean onInfraGenUpdate(int infraGen) {
            logger.trace("infraGen:{}", infraGen);
            boolean ret = true;
            int currentGen = loginManager.getInfraGen(loginManager.getUserName());
            // Only when the comparison's first flag is set: a server stop is queued with
            // isInfraGenUpdate true, and the new generation is saved at once, before that stop
            // runs. Either way the method returns true.
            if (LookupResult.compareInfraGen(currentGen, infraGen).first) {
                // stop session
                logger.info("ClientService onInfraGenUpdate, from 0x{} to 0x{}", Integer.toHexString(currentGen), Integer.toHexString(infraGen));
                requestServerStop(false, true);
                // restart
                loginManager.setInfraGen(infraGen);
            } else {
                logger.debug("ClientService onInfraGenUpdate skip, current: 0x{}, backend: 0x{}", Integer.toHexString(currentGen), Integer.toHexString(infraGen));
            }
            return ret;
        }

        @Override
        public boolean onCheckNotifications() {
            logger.trace("");
            boolean ret = false;
            if (cloudService != null) {
                cloudService.startCheck(0L);
                ret = true;
            }
            return ret;
        }

        @Override
        public boolean onRelogin(String dest, boolean isAtok) {
            // The stop is only queued, and the new login starts right away on the calling thread.
            requestServerStop(false, true);
            loginManager.relogin(dest, isAtok);
            return true;
        }
    };

    private AuthClient authClient = null;

    private final AuthFailureListener authFailureHandler = new AuthFailureListener() {
        @Override
        public void onAuthFailed(String dest, boolean isAtok) {
            policyControl.onRelogin(dest, isAtok);
        }
    };

    @AnyThread
    @Override
    public int getSessionBuilderCount() {
        // Counts connectors still registered, that is, not yet removed after STOPPED or FINISH or
        // by task removal.
        return sessionBuilderMap.size();
    }

    private void runPolicyWorker(PolicySrcWorker worker) {
        // Each policy worker is bound to this service's cloud controller through the static
        // initializer set in enqueuePolicyWork.
        worker.bindCloudService(cloudService);
    }

    private void enqueuePolicyWork(@NonNull WorkRequest request) {
        logger.debug("start policy work, initDelay:{}ms", request.getInitialDelay());
        final WorkManager workManager = getWorkManager();
        long initialDelay = request.getInitialDelay();

        // The static initializer captures this service, so workers created after this point bind
        // to its cloud controller.
        PolicySrcWorker.workerInitializer = worker -> runPolicyWorker(worker);

        Data inputData = PolicySrcWorker.Policy.create(new PolicySrcWorker.Policy.Builder().build());

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(PolicySrcWorker.class)
                .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
                .setInputData(inputData)
                .build();

        // The listener is keyed by the request's UUID string, which is the property name it later
        // uses to remove itself.
        PolicySrcWorker.getInstance().addListener(workRequest.getId().toString(), policyChangeListener);

        // start policy worker
        workManager.enqueueUniqueWork(
                WORK_POLICY_NAME,
                ExistingWorkPolicy.REPLACE,
                workRequest
        );
    }

    private void stopPolicyWork() {
        logger.debug("stopPolicyWork");
        // Cancels queued or running policy work and drops every listener registered on the worker.
        getWorkManager().cancelUniqueWork(WORK_POLICY_NAME);
        PolicySrcWorker.getInstance().removeAll();
    }

    private WorkManager getWorkManager() {
        return WorkManager.getInstance(getApplicationContext());
    }

    // END StreamerApi

    private SessionChatDispatcher chatService;
    /**
     * Created in startServer only when preference 12 is on. stopServer stops it but leaves the
     * reference set.
     */
    private WebSocketService webSocketService;
    /**
     * Created in onCreate, so it is null before that; policyControl checks for null, while
     * startServer and stopServer use it directly.
     */
    private CloudController cloudService;
    /**
     * Set or cleared by sendWsMessage. It receives socket status through WebSocketListener and
     * messages through webSocketCallback.
     */
    private com.galsario.remote.service.WebSocketListener wsMessageListener;

}
