/*
 * Connects a remote desktop session. Builder.build() makes this connector from the settings
 * gathered in SessionBuilder.Builder. createSession then turns the server info that the connect
 * produced into a SessionDesktop, passing on this connector's id, server, type, device id, native
 * client, connect option, capability and tracking context. It adds a clipboard manager and a
 * session context built on the connector's Android context.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.utils.clipboard.ClipboardManager2;

/**
 * Connector of a remote desktop session; its session is a SessionDesktop.
 */
public class SessionBuilderDesktop extends SessionBuilder {

    /**
     * Exists only so that build() yields this connector type. All settings come from the inherited
     * builder.
     */
    public static class Builder extends SessionBuilder.Builder {
        @Override
        public BuildErrors build() {
            return new SessionBuilderDesktop(this);
        }
    }

    /**
     * Private, so this connector can only be made through its Builder.
     */
    private SessionBuilderDesktop(@NonNull Builder builder) {
        super(builder);
    }

    @Override
    public BaseSession createSession(@NonNull ServerInfoBean serverInfo) {
        // Each call makes a new clipboard manager and session context. The heartbeat follows the
        // session config's keepAliveFlag.
        return new SessionDesktop.SessionDesktopBuilder()
                .setClipboardManager(new ClipboardManager2(getContext()))
                .setSessionContext(new SessionContext(getContext()))
                .setHeartbeatEnabled(getSessionConfig().keepAliveFlag)
                .setFileClient(fileClient)
                .setServiceHub(serviceHub)
                .setSessionId(getId())
                .setServerBean(getServerBean())
                .setServerInfoBean(serverInfo)
                .setServerInfoFlags(getType())
                .setDeviceId(getSrcUuid())
                .setJniClient(getJniClient())
                .setConnectOption(getConnectOption())
                .setCapability(getCapability())
                .setTrackingContext(getTrackingContext())
                .build();
    }
}
