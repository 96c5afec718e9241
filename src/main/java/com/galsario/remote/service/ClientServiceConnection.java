/*
 * Binds to ClientService in the same process and stands in for it as a ClientServiceApi,
 * forwarding every call to the implementation obtained from its LocalBinder. While unbound, most
 * calls log a warning and are dropped, and queries return null or 0. Six calls are remembered in
 * pending flags and ids instead: doStartup, startSessionBuilder, startSession, stopSession,
 * pauseSession and resumeSession. onServiceConnected replays them in a fixed order and then calls
 * onClientReady. Subclasses implement the three lifecycle callbacks and call bindClient and
 * unbindClient from a Context.
 */
package com.galsario.remote.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.galsario.remote.ClientProvider;
import com.galsario.remote.bean.BundleParams;
import com.galsario.remote.bean.PointerEvent;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.input.key.SessionKeyPacket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract, so a subclass supplies onClientReady, onClientLost and onClientUnbinding.
 */
public abstract class ClientServiceConnection implements ServiceConnection, ClientServiceApi {

    private final static Logger      log = LoggerFactory.getLogger("ST-Main");

    public static final String     ACTION_BIND = "com.galsario.reomte.client.BIND";

    /**
     * The bound service's implementation, or null while unbound. It is set in onServiceConnected
     * and cleared in unbindClient and onServiceDisconnected, and every forwarding method checks it
     * for null first.
     */
    private ClientServiceApi client;

    /**
     * Paired with pendingStart; it holds the cid to pass to startSession on replay.
     */
    protected Long                 pendingStartId;

    /**
     * Each flag marks a call made while unbound. Only the latest id per kind is kept, so
     * startSession(5) followed by startSession(7) before binding replays only startSession(7).
     */
    protected boolean              pendingSetup = false;
    protected boolean              pendingBuilderStart = false;
    protected boolean              pendingStart = false;
    protected boolean              pendingStop = false;
    protected boolean              pendingPause = false;
    protected boolean              pendingFlagE = false;
    protected boolean              pendingResume = false;

    /**
     * Ids paired with pendingStop, pendingPause and pendingResume. The resume id is stored in
     * pendingSessionId.
     */
    protected Long                 pendingStopId;
    protected Long                 pendingPauseId;
    protected Long                 pendingSessionId;
    protected Long                 pendingExtraId;
    protected Integer              pendingCode;

    /**
     * Called at the end of onServiceConnected, after every pending call has been replayed to the
     * service.
     */
    public abstract void onClientReady(ClientServiceApi client);

    /**
     * Receives the client that was just lost, before the field is cleared.
     */
    public abstract void onClientLost(ClientServiceApi old);

    /**
     * Receives the current client, which is null if the service never bound or has already
     * disconnected.
     */
    public abstract void onClientUnbinding(ClientServiceApi old);

    @Override
    public final void setFulongContext(ClientProvider provider) {
        // Not remembered while unbound; a call made before binding is lost and must be repeated
        // after onClientReady.
        if ( client != null ) {
            client.setFulongContext(provider);
        } else {
            log.warn("setFulongContextHolder, Service haven't bind yet");
        }
    }

    @Override
    public final SessionConfig getConnectorOption(long cid) {
        if ( client != null ) {
            return client.getConnectorOption(cid);
        } else {
            log.warn("getConnectorOption, Service haven't bind yet");
        }
        // Callers get null both when unbound and when the service itself returns null.
        return null;
    }

    @Override
    public final void sendKeyPacket(long sid, SessionKeyPacket packet) {
        if ( client != null ) {
            client.sendKeyPacket(sid, packet);
        } else {
            log.warn("doSendKdb, Service haven't bind yet");
        }
    }

    @Override
    public final void stopSession(long sid) {
        // A forwarded stop clears any stop still pending. While unbound, the sid is stored and
        // replayed on binding.
        if (client != null) {
            client.stopSession(sid);
            pendingStop = false;
            pendingStopId = null;
        } else {
            log.warn("doSessionStop, Service haven't bind yet");
            pendingStop = true;
            pendingStopId = sid;
        }
    }

    @Override
    public int getSessionCount() {
        if ( client != null ) {
            return client.getSessionCount();
        } else {
            log.warn("getSessionCnt, Service haven't bind yet");
        }
        // While unbound this reports 0, the same value as a bound service with no sessions.
        return 0;
    }

    @Override
    public final void sendMouseEvent(long sid, PointerEvent event) {
        if ( client != null ) {
            client.sendMouseEvent(sid, event);
        } else {
            log.warn("doSendMouse, Service haven't bind yet");
        }
    }

    @Override
    public final void registerBuilderListener(SessionBuilder.BuilderListener listener) {
        if (client != null) client.registerBuilderListener(listener);
        else log.warn("registerBuilderListener, Service haven't bind yet");
    }

    @Override
    public BaseSession getSession(String server, String none, int mode) {
        if (client != null) return client.getSession(server, none, mode);
        else log.warn("getSession, Service haven't bind yet");
        return null;
    }

    @Override
    public void sendWsMessage(WebSocketListener callback) {
        if (client != null) client.sendWsMessage(callback);
        else log.warn("sendWSMessage, Service haven't bind yet");
    }

    @Override
    public final void resumeConnectorById(long cid) {
        if (client != null) {
            client.resumeConnectorById(cid);
        } else {
            log.warn("doConnectorResume, Service haven't bind yet");
        }
    }

    @Override
    public final ServerBean getConnectorServer(long cid) {
        if ( client != null ) {
            return client.getConnectorServer(cid);
        } else {
            log.warn("getConnectorServer, Service haven't bind yet");
        }
        return null;
    }

    @Override
    public final void sendCommand(long cid, SessionCmdBean extra) {
        if (client!= null ) {
            client.sendCommand(cid, extra);
        } else {
            log.warn("doSendCommand, Service haven't bind yet");
        }
    }

    @Override
    public final void unregisterSessionListener(ClientService.SessionListener listener) {
        if ( client != null ) client.unregisterSessionListener(listener);
        else log.warn("unregisterSessionListener, Service haven't bind yet");
    }

    @Override
    public final void registerClient(ClientService.ServiceStatusListener callback) {
        if ( client != null ) client.registerClient(callback);
        else log.warn("registerClient, Service haven't bind yet");
    }

    @Override
    public void sendWsText(String msg) {
        if (client!= null) client.sendWsText(msg);
        else log.warn("sendWSMessage, Service haven't bind yet");
    }

    @Override
    public final void unregisterClient(ClientService.ServiceStatusListener callback) {
        if (client != null) client.unregisterClient(callback);
        else log.warn("unregisterClient, Service haven't bind yet");
    }

    @Override
    public final void stopConnector(ServerBean bean, int mode) {
        if ( client != null ) {
            client.stopConnector(bean, mode);
        } else {
            log.warn("doConnectorStop, Service haven't bind yet");
        }
    }

    public final void bindClient(Context context) {
        log.trace("");
        // BIND_AUTO_CREATE creates the service if it is not running. The binder arrives later in
        // onServiceConnected, so calls made in between follow the unbound path.
        context.bindService(new Intent(context, ClientService.class), this, Context.BIND_AUTO_CREATE);
    }

    public final void unbindClient(Context context) {
        // Notifies the subclass first, while the client field still holds the service.
        onClientUnbinding(client);
        // Android throws IllegalArgumentException when this connection is not registered, for
        // example on a second unbindClient or one made before bindClient; that case is ignored.
        try {
            context.unbindService(this);
        } catch (IllegalArgumentException ignored) {
        }
        // Cleared here because Android does not call onServiceDisconnected for an explicit unbind.
        // Pending flags are left as they are, so a later bind still replays them.
        client = null;
    }

    @Override
    public void performSessionAction(long sid, BundleParams params) {
        if ( client != null ) {
            client.performSessionAction(sid, params);
        } else {
            log.warn("doSessionAction, Service haven't bind yet");
        }
    }

    @Override
    public void removeSession(long code) {
        if ( client != null ) {
            client.removeSession(code);
        } else {
            log.warn("doSessionRemove, Service haven't bind yet");
        }
    }

    @Override
    public void notifySession(long cid) {
        // Unlike the other forwards, this drops the call silently while unbound.
        if (client != null) client.notifySession(cid);
    }

    @Override
    public final void startSessionBuilder() {
        // A forwarded call clears the pending flag. While unbound, the flag makes
        // onServiceConnected start the builder.
        if (client != null) {
            client.startSessionBuilder();
            pendingBuilderStart = false;
        } else {
            pendingBuilderStart = true;
        }
    }

    @Override
    public final void startSession(long cid) {
        if (client!= null) {
            client.startSession(cid);
            pendingStart = false;
            pendingStartId = null;
        } else {
            log.warn("doSessionStart, Service haven't bind yet");
            pendingStart = true;
            pendingStartId = cid;
        }
    }

    @Override
    public final void registerSessionListener(ClientService.SessionListener listener) {
        if (client != null) client.registerSessionListener(listener);
        else log.warn("registerSessionListener, Service haven't bind yet");
    }

    @Override
    public final void unregisterBuilderListener(SessionBuilder.BuilderListener listener) {
        if (client != null) client.unregisterBuilderListener(listener);
        else log.warn("unregisterBuilderListener, Service haven't bind yet");
    }

    @Override
    public final void pauseSession(long sid) {
        // A pause made while unbound cancels a pending resume, so replay performs only the later
        // of the two. pendingSessionId is left set, but the replay also requires pendingResume.
        if (client != null ) {
            client.pauseSession(sid);
            pendingPause = false;
            pendingPauseId = null;
        } else {
            log.warn("doSessionPause, Service haven't bind yet");
            pendingPause = true;
            pendingPauseId = sid;
            pendingResume = false;
        }
    }

    @Override
    public final void resumeConnector(ServerBean bean, int mode) {
        if ( client != null ) {
            client.resumeConnector(bean, mode);
        } else {
            log.warn("doConnectorResume, Service haven't bind yet");
        }
    }

    @Override
    public void sendSessionChat(long sid, String msg) {
        if (client != null) client.sendSessionChat(sid, msg);
        else log.warn("doSendSessionChatMessage, Service haven't bind yet");
    }

    @Override
    public void stopConnectorById(long cid) {
        if ( client != null ) {
            client.stopConnectorById(cid);
        } else {
            log.warn("doConnectorStop, Service haven't bind yet");
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the binder to be ClientService.LocalBinder, which holds only for the
        // in-process service; any other binder throws ClassCastException.
        client = ((ClientService.LocalBinder) service).getService();
        // replay the calls that were made before the service was bound
        if ( pendingSetup ) doStartup();
        // Replay order: startup, builder, start, stop, resume, pause. The client is now set, so
        // each replayed call forwards and clears its own flag.
        if ( pendingBuilderStart ) startSessionBuilder();
        // The id checks guard the unboxing of a null Long into the long parameter.
        if ( pendingStart && pendingStartId != null ) startSession(pendingStartId);
        if ( pendingStop && pendingStopId != null) stopSession(pendingStopId);
        if ( pendingResume && pendingSessionId != null) resumeSession(pendingSessionId);
        if ( pendingPause && pendingPauseId != null) pauseSession(pendingPauseId);
        // Runs only after replay, so the subclass sees a service that has already received the
        // queued calls.
        onClientReady(client);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Called when the service's process goes away; the binding stays registered, and a later
        // onServiceConnected sets the client and replays pending calls again.
        log.info("");
        onClientLost(client);
        client = null;
    }

    @Override
    public int getSessionBuilderCount() {
        if (client != null) return client.getSessionBuilderCount();
        else log.warn("getSessionBuilderCnt, Service haven't bind yet");
        return 0;
    }

    @Override
    public final void retryConnector(long cid ) {
        if ( client != null ) {
            client.retryConnector(cid);
        } else {
            log.warn("doConnectorRetry, Service haven't bind yet");
        }
    }

    @Override
    public final void doStartup() {
        // While unbound, startup is deferred and becomes the first call replayed by
        // onServiceConnected.
        if (client != null) {
            client.doStartup();
            pendingSetup = false;
        } else {
            pendingSetup = true;
        }
    }

    @Override
    public final BaseSession getSessionById(long sid) {
        if (client != null ) return client.getSessionById(sid);
        else log.warn("getSession, Service haven't bind yet");
        return null;
    }

    @Override
    public void resumeSession(long sid) {
        if ( client != null ) {
            client.resumeSession(sid);
            pendingResume = false;
            pendingSessionId = null;
        } else {
            // A resume made while unbound cancels a pending pause and its id, so only the resume
            // is replayed.
            log.warn("doSessionResume, Service haven't bind yet");
            pendingResume = true;
            pendingSessionId = sid;
            pendingPause = false;
            pendingPauseId = null;
        }
    }

    @Override
    public final void setSessionManagerOption(ClientService.BackgroundOption option, int value) {
        if ( client != null ) client.setSessionManagerOption(option, value);
        else log.warn("setSessionManagerOption, Service haven't bind yet");
    }

    @Override
    public final long startConnector(ServerBean server, @NonNull SessionConfig option) {
        if ( client != null ) {
            return client.startConnector(server, option);
        } else {
            log.warn("doConnectorStart, Service haven't bind yet");
        }
        // 0 here means the service was not bound, not a result from the service.
        return 0;
    }
}
