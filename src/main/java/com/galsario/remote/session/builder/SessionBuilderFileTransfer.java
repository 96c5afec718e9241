/*
 * Connects a file transfer session. Builder.build() makes this connector from the inherited
 * builder settings. createSession builds a FileTransferSession from the given server info plus
 * this connector's file client, service hub, id, server, type, device id, native client, connect
 * option, capability and tracking context.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerInfoBean;

/**
 * Connector of a file transfer session; its session is a FileTransferSession.
 */
public class SessionBuilderFileTransfer extends SessionBuilder {

    public static class Builder extends SessionBuilder.Builder {
        @Override
        public BuildErrors build() {
            return new SessionBuilderFileTransfer(this);
        }
    }

    private SessionBuilderFileTransfer(@NonNull Builder builder) {
        super(builder);
    }

    @Override
    public BaseSession createSession(@NonNull ServerInfoBean serverInfo) {
        // Unlike the desktop connector, this passes no clipboard manager, session context or
        // heartbeat setting.
        return new FileTransferSession.Builder()
                .setClient(fileClient)
                .setService(serviceHub)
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
