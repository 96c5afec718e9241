/*
 * Drives the online login screen. Each UI action first publishes a loading or cancel resource on
 * the result LiveData and then hands the work to the repository. Results come back through
 * onResult, which turns the result code into a success, cancel or error resource and stores a
 * successful result in the session store.
 */
package com.galsario.remote.login;

import androidx.annotation.UiThread;
import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.AppViewModel;
import com.galsario.remote.Resource;

public class LoginViewModel extends AppViewModel implements LoginRepository.Callback {

    private final LoginClient sessionStore;

    private final LoginRepository repository;

    public final MutableLiveData<Resource<LoginResult>> result = new MutableLiveData<>();

    public LoginViewModel(LoginRepository repository, LoginClient sessionStore) {
        this.repository = repository;
        this.sessionStore = sessionStore;
    }

    @UiThread
    public void login(String token, boolean hint) {
        // Loading is published before the repository call, so observers see the pending state even
        // if a result arrives quickly.
        result.setValue(Resource.loading(null));
        repository.loginWithToken(token, hint);
    }

    @UiThread
    public void cancel() {
        result.setValue(Resource.cancel(null));
        repository.cancel();
    }

    @UiThread
    public void refresh() {
        // Refresh publishes cancel, not loading, before asking the repository to refresh.
        result.setValue(Resource.cancel(null));
        repository.refresh();
    }

    @UiThread
    public void startLogin(LoginArgument request) {
        result.setValue(Resource.loading(null));
        // The session store is cleared before a new login starts, so an earlier result is not left
        // in place while this one runs.
        sessionStore.clear();
        repository.login(request, this);
    }

    /**
     * Unlike cancel(), this publishes nothing to result.
     */
    public void cancelLogin() {
        repository.cancelLogin();
    }

    @UiThread
    public void verify() {
        result.setValue(Resource.loading(null));
        repository.verify();
    }

    public void clearResult() {
        result.setValue(null);
    }

    @Override
    public void onResult(LoginResult result) {
        // onResult uses postValue rather than setValue because it is not marked @UiThread, and
        // postValue may be called from any thread.
        if (result == null) {
            this.result.postValue(Resource.error("unknown error", null));
            return;
        }

        // Only code 0 counts as success. For example, code 105 is published as an error that
        // carries the whole result.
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
}
