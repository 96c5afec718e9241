/*
 * Sends one tracking event through a new TrackingSender. It drops null events and returns without
 * sending when the TrackingManager config is disabled.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

import com.galsario.remote.tracking.TrackingEvent;
import com.galsario.remote.tracking.TrackingManager;
import com.galsario.remote.tracking.TrackingSender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingReporter {
    private static final Logger logger = LoggerFactory.getLogger("ST-Tracking");

    /**
     * Lite wrapper for tracking reporting.
     */
    public static void report(@Nullable TrackingEvent trackingEvent) {
        if (null == trackingEvent) {
            return;
        }
        TrackingManager manager = TrackingManager.getInstance();
        if (!manager.getConfig().isEnabled()) {
            return;
        }
        try {
            // A validation failure is only logged; the event is still sent below.
            trackingEvent.validate();
        } catch (IllegalArgumentException e) {
            logger.warn("Tracking IllegalArgumentException:\n", e);
        }
        // A new sender is created for each report call.
        TrackingSender sender = new TrackingSender();
        sender.send(trackingEvent);
    }
}
