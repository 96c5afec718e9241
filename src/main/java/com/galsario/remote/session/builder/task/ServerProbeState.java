/*
 * Turns the candidate list into the server list and selected server of a connect attempt.
 * connect() filters out QUIC candidates when the category is 5. It then runs a blocking handshake
 * through a new HandshakeHelper with a 5 second timeout and one retry. An interrupt ends the
 * attempt as cancelled, and an empty or null result ends it as a handshake failure. Otherwise the
 * context gets the servers that answered plus the selector's pick, and the step stops with
 * success. release() can stop a handshake still in progress.
 */
package com.galsario.remote.session.builder.task;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.session.builder.BuildErrors;
import com.galsario.remote.session.builder.HandshakeHelper;
import com.galsario.remote.session.builder.Handshaker;
import com.galsario.remote.session.builder.ServerSelector;
import com.galsario.remote.session.builder.Strategy;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Probes the candidates (handshake through the native probe helper), keeps those that answered
 * as the server list and selects the server to connect to. Category 5 leaves out QUIC candidates
 * (work type 3).
 */
public class ServerProbeState extends ConnStateTask {
    private static final Logger log = LoggerFactory.getLogger("ST-SessionBuilder");
    private static final int PROBE_TIMEOUT_SEC = 5;
    private static final int PROBE_RETRY = 1;

    private final List<ServerBean> candidates;
    private final int qualityLevel;
    private final ServerSelector selector;
    /**
     * The default is 4. Only category 5 changes which candidates are probed.
     */
    private int category = 4;
    /**
     * Volatile so that release() on another thread sees the handshaker that connect() created.
     */
    private volatile Handshaker handshaker;

    public ServerProbeState(ConnStateListener listener, List<ServerBean> candidates, int qualityLevel,
                            ServerSelector selector) {
        super(listener);
        // Copied at construction, so later changes to the caller's list do not alter what gets
        // probed. A null list is treated as no candidates.
        this.candidates = candidates != null ? new ArrayList<>(candidates) : new ArrayList<>();
        this.qualityLevel = qualityLevel;
        this.selector = selector;
    }

    public ServerProbeState setCategory(int category) {
        this.category = category;
        return this;
    }

    @Override
    public void connect(ConnTaskContext context) {
        doStart(context);
        final List<ServerBean> probeList = new ArrayList<>();
        for (ServerBean candidate : candidates) {
            // Example: with category 5, candidates of work types 1, 3 and 2 leave only 1 and 2 to
            // probe. With the default category 4, all three are probed.
            if (category == 5 && candidate.getMacWorkType() == 3) {
                continue;
            }
            probeList.add(candidate);
        }
        log.info("[ServerProbeState] probe {} candidates, category:{}, quality:{}", probeList.size(), category, qualityLevel);

        List<ServerBean> found = null;
        try {
            // A new helper is made on each connect. It is stored in the field before the blocking
            // call so that release() can stop it.
            handshaker = new HandshakeHelper(Strategy.StrategyFlags.FLAG_LOCAL_FIRST_TOLERANCE);
            found = handshaker.handshakeFiltered(probeList, PROBE_TIMEOUT_SEC, PROBE_RETRY);
        } catch (InterruptedException e) {
            // Restores the thread's interrupt flag for callers further up the stack. The attempt
            // is reported as cancelled, not as a failed handshake.
            Thread.currentThread().interrupt();
            context.setError(BuildErrors.BuilderError.ERROR_CONNECT_BUILDER_CANCEL, null);
            doStop(context, false);
            return;
        }
        if (found == null || found.isEmpty()) {
            context.setError(BuildErrors.BuilderError.ERROR_HANDSHAKE_FAILED, null);
            doStop(context, false);
            return;
        }
        context.setServerList(found);
        // The selector sees only the servers that answered. With DefaultServerSelector, the
        // fallback is therefore the first of those.
        context.setServer(selector.select(found));
        doStop(context, true);
    }

    @Override
    public void release() {
        // Read once into a local, so the null check and the stop() call act on the same object.
        final Handshaker h = handshaker;
        if (h != null) {
            h.stop();
        }
    }

    @Override
    public String getName() {
        return "ServerProbeState";
    }
}
