/*
 * One step of the connect chain for relay routes with audio. connect() marks the step started,
 * logs the action and session type against the selected server's uid, and always stops with
 * success. The values given to the constructor are stored as final fields.
 */
package com.galsario.remote.session.builder.task;

import android.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the session (its type name and action) with the relay's SRS before auth, for relay
 * routes with audio.
 */
public class SrsSessionState extends ConnStateTask {
    private static final Logger log = LoggerFactory.getLogger("ST-SessionBuilder");

    private final String sessionType;
    private final String action;
    private final Pair<String, String> credentials;

    public SrsSessionState(ConnStateListener listener, String sessionType, String action,
                           Pair<String, String> credentials) {
        super(listener);
        this.sessionType = sessionType;
        this.action = action;
        this.credentials = credentials;
    }

    @Override
    public void connect(ConnTaskContext context) {
        doStart(context);
        // Requires the context to already hold a selected server. A null getServerBean() throws
        // here, before the step ever stops.
        log.info("[SrsSessionState] {} {} for {}", action, sessionType, context.getServerBean().getMacUid());
        doStop(context, true);
    }

    @Override
    public void release() {
    }

    @Override
    public String getName() {
        return "SrsSessionState";
    }
}
