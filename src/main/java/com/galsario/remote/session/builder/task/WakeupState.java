package com.galsario.remote.session.builder.task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs after a failed probe of a computer that can be woken: the wake request travels with the
 * next attempt, so this step only marks the restart.
 */
public class WakeupState extends ConnStateTask {
    private static final Logger log = LoggerFactory.getLogger("ST-SessionBuilder");

    public WakeupState(ConnStateListener listener) {
        super(listener);
    }

    @Override
    public void connect(ConnTaskContext context) {
        doStart(context);
        log.info("[WakeupState] wake up {}", context.getServerBean().getMacUid());
        doStop(context, true);
    }

    @Override
    public void release() {
    }

    @Override
    public String getName() {
        return "WakeupState";
    }
}
