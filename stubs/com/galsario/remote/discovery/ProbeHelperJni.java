package com.galsario.remote.discovery;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STAND-IN for the native probe helper (the core's handshake with candidate addresses), which
 * can't be had here. A probe runs on its own thread: every candidate with an address (IP or host
 * name) and a port is reported found, the others fail with PROBE_ERROR_NO_ADDRESS; then the
 * state goes to PROBE_FINISH (PROBE_CANCEL after stopHandshake). No network traffic is made.
 */
public class ProbeHelperJni {
    private static final Logger logger = LoggerFactory.getLogger("ST-Probe");

    public enum ProbeState {
        PROBE_START,
        PROBE_FINISH,
        PROBE_CANCEL
    }

    public interface ProbeListener {
        void onServerFound(ServerBean dev);

        void onStateChanged(ProbeState state);

        void onProbeFailed(ServerBean dev, Discovery.ProbeError error);
    }

    private volatile Thread probeThread;
    private volatile boolean cancelled;

    /**
     * Starts probing the servers; false when a probe is already running or there is nothing to
     * probe.
     */
    public synchronized boolean startHandshakeAsync(@NonNull ServerBean[] servers, int timeoutSec, int retry,
                                                    @NonNull ProbeListener listener, @Nullable Object userData) {
        if (probeThread != null || servers.length == 0) {
            return false;
        }
        cancelled = false;
        final Thread t = new Thread(() -> {
            listener.onStateChanged(ProbeState.PROBE_START);
            for (ServerBean server : servers) {
                if (cancelled) {
                    listener.onProbeFailed(server, Discovery.ProbeError.PROBE_ERROR_CANCELLED);
                    continue;
                }
                final boolean hasAddress = !StringUtils.isEmpty(server.getMacIP())
                        || !StringUtils.isEmpty(server.getMacHWAddrText());
                if (hasAddress && server.getMacPort() > 0) {
                    logger.debug("found <{}>:{}", server.getMacIP(), server.getMacPort());
                    listener.onServerFound(server);
                } else {
                    listener.onProbeFailed(server, Discovery.ProbeError.PROBE_ERROR_NO_ADDRESS);
                }
            }
            listener.onStateChanged(cancelled ? ProbeState.PROBE_CANCEL : ProbeState.PROBE_FINISH);
            synchronized (ProbeHelperJni.this) {
                probeThread = null;
            }
        }, "ProbeHelper");
        probeThread = t;
        t.start();
        return true;
    }

    public void stopHandshake() {
        cancelled = true;
    }

    @Override
    public void finalize() {
        stopHandshake();
    }
}
