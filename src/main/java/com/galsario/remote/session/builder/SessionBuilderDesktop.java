package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.service.TransferRecorder;
import com.galsario.utils.clipboard.ClipboardManager2;

/**
 * Connector of a remote desktop session; its session is a SessionDesktop.
 */
public class SessionBuilderDesktop extends SessionBuilder {

    public static class Builder extends SessionBuilder.Builder {
        @Override
        public BuildErrors build() {
            return new SessionBuilderDesktop(this);
        }
    }

    private FileClient.Client fileClient;
    private TransferRecorder serviceHub;

    private SessionBuilderDesktop(@NonNull Builder builder) {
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
