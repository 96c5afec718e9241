package com.galsario.remote.session.connector.mvvm.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.builder.BaseSession;

import options.BackgroundTimeoutOptions;

/**
 * Drives one connection attempt through the client service and reports each state change to the
 * callback.
 */
public interface SessionConnector {
    @Nullable
    ServerBean getServerBean();

    void release();

    /**
     * Returns the id of the new connection. It is 0 when no connector could be started yet.
     */
    long connect(@NonNull ServerBean serverBean, @NonNull SessionConfig option);

    void cancel();

    @Nullable
    SessionConfig getOption();

    void setCallback(@Nullable ConnectCallback callback);

    void bind();

    interface ConnectCallback {
        void onResult(@NonNull ConnectorResult<ConnectResult> result);
    }

    void setOptions(@NonNull BackgroundTimeoutOptions options);

    @Nullable
    BaseSession getSession();

    void stop();

    /**
     * Goes on with a connect that paused for the user (e.g. after a password was typed in).
     */
    void resume();

    /**
     * Starts the running connect over.
     */
    void retry();
}
