package com.galsario.remote.tracking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands analytics events on. The app has no analytics address of its own here, so events go to
 * the "ST-Tracking" log, which the log upload carries to the cloud.
 */
public class TrackingSender {
    private static final Logger logger = LoggerFactory.getLogger("ST-Tracking");

    public void send(TrackingEvent event) {
        logger.info("tracking {}", event);
    }
}
