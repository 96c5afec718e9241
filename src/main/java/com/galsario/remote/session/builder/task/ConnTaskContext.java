/*
 * Interface through which a builder step reads the server, options, client info and credentials of
 * the connection being built, and records its outcome: server info, error with message, and ack.
 * The step base class reads the error, tracking data, server bean and reconnect flag from here
 * inside doStop, right after a step has recorded them.
 */
package com.galsario.remote.session.builder.task;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.galsario.remote.AccountItem;
import com.galsario.remote.ClientProvider;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.session.TrackingContext;
import com.galsario.remote.session.builder.BuildErrors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface ConnTaskContext {
    @Retention(RetentionPolicy.SOURCE)
    @interface ConnStateMarker {
    }

    ClientProvider getConnection();

    Context getContext();

    long getId();

    BuildErrors.BuilderError getErrorType();

    Pair<String, String> getAccount();

    AccountItem getServiceHost();

    SessionConnectOption getConnectOption();

    ServerBean getServerBean();

    @NonNull
    SessionConfig getSessionOption();

    void setServerList(List<ServerBean> serverList);

    void setServer(ServerBean bean);

    ClientInfoBean getClientInfo();

    void setServerInfo(ServerInfoBean serverInfo);

    /**
     * ConnStateDoAuth passes null as the message when no server message is available.
     */
    void setError(BuildErrors.BuilderError errorType, String errorMessage);

    TrackingContext getTrackingData();

    /**
     * Takes null when a result carries no server info.
     */
    void setAck(Integer ack);

    boolean isAborted();

    void setMessage(String message);

    boolean isReconnect();

    int CODE_0 = 0x00;
    int CODE_1 = 0x01;
    int CODE_2 = 0x02;
    int CODE_3 = 0x03;
    int CODE_4 = 0x04;
    int CODE_5 = 0x05;
    int CODE_6 = 0x06;

    int getMode();

    boolean isPrivacyMode();

    /**
     * Asks the builder whether its current error is retried; the answer may change builder state.
     */
    boolean shouldRetry();

}
