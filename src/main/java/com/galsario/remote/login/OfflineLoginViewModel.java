/*
 * Repeats the login with the argument already held in the session store, with no input from the
 * caller. start publishes loading and calls the repository. Results come back through onResult
 * with the same code handling as the online view model. stop cancels the repository at most once.
 */
package com.galsario.remote.login;

import androidx.annotation.UiThread;
import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.AppViewModel;
import com.galsario.remote.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfflineLoginViewModel extends AppViewModel implements LoginRepository.Callback {
    private static final Logger LOG = LoggerFactory.getLogger("ST-OfflineLoginViewModel");
    private final LoginRepository loginRepository;

    private final LoginClient sessionStore;

    /**
     * Latches to true on the first stop(), so later calls do not cancel the repository again.
     */
    private boolean stopped;

    public final MutableLiveData<Resource<LoginResult>> result = new MutableLiveData<>();

    public OfflineLoginViewModel(LoginRepository loginRepository, LoginClient sessionStore) {
        LOG.trace("");
        this.loginRepository = loginRepository;
        this.sessionStore = sessionStore;
    }

    @UiThread
    public void clearResult() {
        result.setValue(null);
    }

    @UiThread
    public void start() {
        LOG.trace("");
        result.setValue(Resource.loading(null));
        // Reuses the login argument the session store holds rather than one supplied by the
        // caller.
        LoginArgument request = sessionStore.getLoginArgument();
        loginRepository.login(request, this);
    }

    @Override
    public void onResult(LoginResult result) {
        LOG.info("result:{}", result);
        if (result == null) {
            this.result.postValue(Resource.error("unknown error", null));
            return;
        }

        // Same handling as the online view model: 0 stores the result and publishes success, -1
        // publishes cancel, and anything else publishes an error.
        switch (result.result) {
            case 0:
                sessionStore.setLoginResult(result);
                this.result.postValue(Resource.success(result));
                break;
            case -1:
                this.result.postValue(Resource.cancel(null));
                break;
            default:
                this.result.postValue(Resource.error(null, result));
                break;
        }
    }

    public void stop() {
        LOG.trace("");
        // Once set, the flag is never cleared, so this instance cannot cancel again after a later
        // start().
        if (!stopped) {
            stopped = true;
            loginRepository.cancel();
        }
    }
}
