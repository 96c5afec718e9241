package com.galsario.remote.service;

import androidx.annotation.NonNull;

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

    void connectServer(@NonNull ServerBean nbean, int showMode, String password, boolean useSecuredMode);

    void setSecure(boolean isSecure);

    void onAuthResult(boolean success, String message);

    void reset();

    int getState();

    @Retention(RetentionPolicy.SOURCE)
    @interface StateSource {

    }
}
