package com.galsario.remote.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Drives one server connection: connect, authentication result, auto-reconnect and disconnect.
 * getState returns one of the STATE_ constants.
 */
public interface ConnectionController {

    int STATE_ONE = 0;
    int STATE_TWO = 1;
    int STATE_THREE = 2;

    void disconnect();

    void setAutoReconnect(boolean flag);

    void connectServer(@NonNull ServerBean serverBean, int showMode, String password, boolean useSecuredMode);

    void setSecure(boolean isSecure);

    void onAuthResult(boolean success, String message);

    void reset();

    int getState();

    /**
     * Drops the connection records; all drops every one, else only those of server.
     */
    void clear(boolean all, @Nullable ServerBean server);

    /**
     * Records a chat text of a session with server: outgoing is true for text the user sent.
     */
    void addChat(ServerBean server, int type, String message, boolean outgoing);

    @Retention(RetentionPolicy.SOURCE)
    @interface StateSource {

    }
}
