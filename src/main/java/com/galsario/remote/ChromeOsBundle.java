package com.galsario.remote;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.builder.EnabledStringSupplier;

import java.io.Serializable;

/**
 * Which session a session window (a task of its own, as in Chrome OS multi-window) shows, read from
 * its launch extras: the server and session config under their class names.
 */
public final class ChromeOsBundle {
    public final int type;
    public final String hostId;
    public final String relayUid;

    private ChromeOsBundle(int type, String hostId, String relayUid) {
        this.type = type;
        this.hostId = hostId;
        this.relayUid = relayUid;
    }

    /**
     * Null when the extras name no session; IllegalArgumentException without extras.
     */
    @Nullable
    public static ChromeOsBundle fromBundle(@Nullable Bundle bundle) throws IllegalArgumentException {
        if (bundle == null) {
            throw new IllegalArgumentException("bundle should not be null");
        }
        final Serializable server = bundle.getSerializable(ServerBean.class.getCanonicalName());
        final Serializable config = bundle.getSerializable(SessionConfig.class.getCanonicalName());
        if (!(server instanceof ServerBean) || !(config instanceof SessionConfig)) {
            return null;
        }
        final ServerBean serverBean = (ServerBean) server;
        return new ChromeOsBundle(((SessionConfig) config).bufferSize, serverBean.getMacUid(),
                EnabledStringSupplier.fromBean(serverBean).get());
    }

    @Override
    public String toString() {
        return "ChromeOsBundle{type=" + type + ", hostId=" + hostId + ", relayUid=" + relayUid + '}';
    }
}
