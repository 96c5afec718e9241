/*
 * Passes each viewport change to a PlayerController as a pan-and-zoom call.
 */
package com.galsario.remote.player;

import java.util.Observable;
import java.util.Observer;

public class SessionStatsObserver implements Observer {
    private final PlayerController listener;

    public SessionStatsObserver(PlayerController listener) {
        this.listener = listener;
    }

    @Override
    public void update(Observable observable, Object object) {
        // Assumes every observable it is registered on is a RemoteViewport; any other type makes
        // this cast fail.
        RemoteViewport viewport = (RemoteViewport) observable;
        float scale = viewport.getScale();
        int xOffset = viewport.getOffsetX();
        int yOffset = viewport.getOffsetY();
        // Note the order: x offset, then y offset, then scale, matching setPanAndZoom(x, y, zoom).
        listener.setPanAndZoom(xOffset, yOffset, scale);
    }
}
