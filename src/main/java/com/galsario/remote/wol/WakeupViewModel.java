/*
 * Turns a wake-up request from the UI into a LiveData resource. Loading is shown at once, then the
 * shared `WakeupManager` runs without blocking and its callback posts success or error.
 */
package com.galsario.remote.wol;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.Resource;
import com.galsario.remote.bean.ServerInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WakeupViewModel extends ViewModel {
    private final WakeupManager agent;
    private final Logger logger = LoggerFactory.getLogger("ST-Wake");
    private final MutableLiveData<Resource<Integer>> result = new MutableLiveData<>();

    WakeupViewModel(WakeupManager agent) {
        this.agent = agent;
    }


    public void stop() {
        this.agent.stop();
    }

    /**
     * Set the mode, must be called during not running
     *
     * @param wol true if want to enable WOL
     * @param wor true if want to enable WOR
     */
    public WakeupViewModel setMode(boolean wol, boolean wor) {
        this.agent.setMode(wol, wor);
        return this;
    }

    @UiThread
    public LiveData<Resource<Integer>> wakeup(@Nullable ServerInfo server) {
        // `setValue` runs on the UI thread, so loading is visible before the manager starts.
        result.setValue(Resource.loading(0));
        agent.wakeup(server, new Wakeup.WakeupCallback() {
            @Override
            public void error(int errorCode, @Nullable String error) {
                // `postValue` is used because the callback can arrive from the agents' task
                // threads rather than the UI thread.
                WakeupViewModel.this.result.postValue(Resource.error(error, errorCode));
            }

            @Override
            public void success(@Nullable String messages) {
                WakeupViewModel.this.result.postValue(Resource.successWithMessage(messages, 0));
            }
        }, false);

        // The same LiveData is returned on every call, so observers of an earlier call also see
        // later results.
        return result;
    }

}
