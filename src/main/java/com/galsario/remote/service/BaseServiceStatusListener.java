package com.galsario.remote.service;

import android.os.Binder;
import android.os.IBinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the service's status listeners: logs each status it hears; asBinder returns the Binder
 * created with this instance.
 */
public class BaseServiceStatusListener implements ClientService.ServiceStatusListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-STR");

    private final Binder binder = new Binder();

    @Override
    public void onStatusUpdate(StreamerStatus state) {
        LOG.debug("service status:{}", state.state);
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
