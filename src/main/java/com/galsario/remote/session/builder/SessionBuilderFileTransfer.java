package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.service.TransferRecorder;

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

    private FileClient.Client fileClient;
    private TransferRecorder serviceHub;

    private SessionBuilderFileTransfer(@NonNull Builder builder) {
        super(builder);
    }

    public void setFileClient(@Nullable FileClient.Client client) {
        this.fileClient = client;
    }

    public void setFeatureFlags(@Nullable TransferRecorder serviceHub) {
        this.serviceHub = serviceHub;
    }

    @Override
    public BaseSession createSession(@NonNull ServerInfoBean serverInfo) {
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
