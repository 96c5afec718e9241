package com.galsario.remote.tracking;

import com.galsario.fulong.tracking.FulongTracker;

/**
 * The HTTP proxy the app's own connections (the lookup) go through, once the user gave one.
 */
public class RemoteTracker extends FulongTracker {
    private static final RemoteTracker INSTANCE = new RemoteTracker();

    private RemoteTracker() {
    }

    public static RemoteTracker getInstance() {
        return INSTANCE;
    }
}
