package com.galsario.remote.player;

import java.util.Observable;
import java.util.Observer;

public class SessionStatsObserver implements Observer {
    private final PlayerController listener;

    public SessionStatsObserver(PlayerController listener) {
        this.listener = listener;
    }

    @Override
    public void update(Observable s, Object object) {
        // Only a RemoteViewport may be observed; any other Observable makes this cast throw. The
        // argument is ignored.
        RemoteViewport v = (RemoteViewport) s;
        float scale = v.getScale();
        int xOffset = v.getOffsetX();
        int yOffset = v.getOffsetY();
        listener.setPanAndZoom(xOffset, yOffset, scale);
    }
}
