/*
 * Wraps one SessionConnector for the life of a view model and exposes its results as LiveData. The
 * constructor binds the connector and installs a callback that posts each result into state, and
 * onCleared releases it again. connect and clearState post null to reset the state. postValue
 * delivers on the main thread and keeps only the latest pending value, so a null posted just
 * before a result may never reach observers. The remaining methods forward straight to the
 * connector.
 */
package com.galsario.remote.session.connector.mvvm.viewmodel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.session.connector.mvvm.model.ConnectorResult;
import com.galsario.remote.session.connector.mvvm.model.SessionConnector;

import options.BackgroundTimeoutOptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectorViewModel extends ViewModel {
    private final Logger log = LoggerFactory.getLogger("ST-Remote");

    /**
     * Holds the latest connector result, or null after a reset. It is written only through
     * postValue, so writes from any thread reach observers on the main thread.
     */
    private final MutableLiveData<ConnectorResult<ConnectResult>> state = new MutableLiveData<>();

    @NonNull
    private final SessionConnector connector;

    public ConnectorViewModel(@NonNull SessionConnector connector) {
        this.connector = connector;
        // The connector binds the service before this view model installs its callback. onCleared
        // later calls release() on the same connector.
        connector.bind();
        connector.setCallback(new SessionConnector.ConnectCallback() {
            @Override
            public void onResult(@NonNull ConnectorResult<ConnectResult> res) {
                // Because postValue collapses pending values, only the last of several quickly
                // reported results may be delivered.
                state.postValue(res);
            }
        });
    }

    @Override
    protected void onCleared() {
        log.trace("");
        super.onCleared();
        // Pairs with the bind in the constructor; the connector is released after the framework's
        // own clearing.
        connector.release();
    }

    public void cancelConnect() {
        connector.cancel();
    }

    public void setStateListener(@NonNull BackgroundTimeoutOptions options) {
        connector.setOptions(options);
    }

    public long connect(ServerBean bean, @NonNull SessionConfig config) {
        // The old result is replaced by null once this post runs. The return value comes unchanged
        // from connector.connect.
        state.postValue(null);
        return connector.connect(bean, config);
    }

    /**
     * Goes on with a connect that paused for the user, after the server bean or config was filled.
     */
    public void resumeConnect() {
        connector.resume();
    }

    public void retry() {
        connector.retry();
    }

    @Nullable
    public SessionConfig getSessionConfig() {
        return connector.getOption();
    }

    @Nullable
    public ServerBean getServerBean() {
        return connector.getServerBean();
    }

    @Nullable
    public BaseSession getSession() {
        return connector.getSession();
    }

    /**
     * Returned as read-only LiveData so only this class posts values.
     */
    public LiveData<ConnectorResult<ConnectResult>> get() {
        return state;
    }

    public void clearState() {
        state.postValue(null);
    }

    public void disconnect() {
        connector.stop();
    }
}
