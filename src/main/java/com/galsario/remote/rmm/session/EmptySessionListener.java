/*
 * Do-nothing SessionListener: every callback ignores its arguments, so a subclass can override
 * only the events it needs.
 */
package com.galsario.remote.rmm.session;

import androidx.annotation.NonNull;

import com.galsario.remote.rmm.dialog.ProxyAuthorizationDialog;

public class EmptySessionListener implements SessionListener {
    @Override
    public void onConnecting() {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public ProxyAuthorizationDialog.ResultListener getErrorDialog() {
        return null;
    }

    @Override
    public void onFrame(@NonNull final FrameData data) {

    }

    @Override
    public void onSessionInfo(@NonNull final SessionInfo info) {

    }

    @Override
    public void onInput(@NonNull final InputData data) {

    }

    @Override
    public void onTimeout(long timeoutMs) {

    }
}
