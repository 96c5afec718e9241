/*
 * Declares the client-side operations on the remote service: starting, stopping, resuming and
 * retrying connectors by cid; session control and input by sid; listener registration; web-socket
 * sends; and counts. ClientServiceConnection implements it by forwarding each call to the
 * ClientServiceApi that the bound service's LocalBinder returns.
 */
package com.galsario.remote.service;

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

public interface ClientServiceApi {

    void setFulongContext(ClientProvider context);

    SessionConfig getConnectorOption(long cid);

    void sendKeyPacket(long sid, SessionKeyPacket packet);

    void stopSession(long sid);

    /**
     * The binding wrapper returns 0 here while unbound, as it does for getSessionBuilderCount.
     */
    int getSessionCount();

    void sendMouseEvent(long sid, PointerEvent event);

    void registerBuilderListener(SessionBuilder.BuilderListener listener);

    /**
     * The binding wrapper returns null here while unbound, as it does for getConnectorOption,
     * getConnectorServer and getSessionById.
     */
    BaseSession getSession(String server, String none, int mode);

    void sendWsMessage(WebSocketListener callback);

    void resumeConnectorById(long cid);

    ServerBean getConnectorServer(long cid);

    void sendCommand(long cid, SessionCmdBean extra);

    void unregisterSessionListener(ClientService.SessionListener listener);

    void registerClient(ClientService.ServiceStatusListener callback);

    void sendWsText(String msg);

    void unregisterClient(ClientService.ServiceStatusListener callback);

    void stopConnector(ServerBean bean, int mode);

    void performSessionAction(long sid, BundleParams params);

    void removeSession(long code);

    void notifySession(long cid);

    void startSessionBuilder();

    void startSession(long cid);

    void registerSessionListener(ClientService.SessionListener listener);

    void unregisterBuilderListener(SessionBuilder.BuilderListener listener);

    void pauseSession(long sid);

    void resumeConnector(ServerBean bean, int mode);

    void sendSessionChat(long sid, String msg);

    void stopConnectorById(long cid);

    int getSessionBuilderCount();

    void retryConnector(long cid);

    /**
     * In the binding wrapper, only doStartup, startSessionBuilder, startSession, stopSession,
     * pauseSession and resumeSession are remembered while unbound and replayed on binding.
     */
    void doStartup();

    BaseSession getSessionById(long sid);

    void resumeSession(long sid);

    void setSessionManagerOption(ClientService.BackgroundOption option, int value);

    /**
     * The option must not be null. The binding wrapper returns 0 while unbound, so 0 then means
     * the call never reached the service.
     */
    long startConnector(ServerBean server, @NonNull SessionConfig option);
}
