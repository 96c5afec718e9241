package com.galsario.remote.session.sessionevent;

import androidx.annotation.Nullable;

import com.galsario.remote.session.builder.BuildErrors;

/**
 * Turns what connectors report into session events: a connector that finished started its
 * session, one that stopped without it ended the attempt.
 */
public class SessionEventDispatcher {
    private static final SessionEventDispatcher INSTANCE = new SessionEventDispatcher();

    private SessionEventDispatcher() {
    }

    public static SessionEventDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the connector's status now; null (a connector already removed) is ignored.
     */
    public void onBuilderEvent(@Nullable BuildErrors builder) {
        if (builder == null) {
            return;
        }
        switch (builder.getStatus()) {
            case FINISH:
                SessionEventManager.getInstance().send(builder.getSrcUuid(), builder.getType(), SessionEvent.EventType.START);
                break;
            case STOPPED:
                SessionEventManager.getInstance().send(builder.getSrcUuid(), builder.getType(), SessionEvent.EventType.STOP);
                break;
            default:
                break;
        }
    }
}
