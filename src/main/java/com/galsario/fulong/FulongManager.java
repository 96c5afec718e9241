/*
 * Holds one process-wide flag, read and written across threads through the volatile field, for
 * whether the network is up; it starts as connected.
 */
package com.galsario.fulong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-wide state of the cloud client: whether the device has a network.
 */
public class FulongManager {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Fulong");
    private static final FulongManager INSTANCE = new FulongManager();

    private volatile boolean connected = true;

    private FulongManager() {
    }

    public static FulongManager getInstance() {
        return INSTANCE;
    }

    public void setConnected(boolean connected) {
        // Only a change is logged, so repeated reports of the same state stay quiet.
        if (this.connected != connected) {
            LOG.info("network connected:{}", connected);
        }
        this.connected = connected;
    }
}
