package com.galsario.remote.login;

import androidx.annotation.m0_2;
import androidx.lifecycle.K_2;

import com.galsario.remote.AppViewModel;
import com.galsario.remote.Resource;

public class LoginViewModel extends AppViewModel implements LoginRepository.Callback {

    private final LoginClient sessionStore;

    private final LoginRepository _repository;

    public final K_2<Resource<LoginResult>> result = new K_2<>();

    public LoginViewModel(LoginRepository repository, LoginClient sessionStore) {
        this._repository = repository;
        this.sessionStore = sessionStore;
    }

    @m0_2
    public void login(String token, boolean hint) {
        result.r(Resource.loading(null));
        _repository.loginWithToken(token, hint);
    }

    @m0_2
    public void cancel() {
        result.r(Resource.cancel(null));
        _repository.cancel();
    }

    @m0_2
    public void refresh() {
        // A cancel state is published before refreshing, which clears any earlier success or
        // error.
        result.r(Resource.cancel(null));
        _repository.refresh();
    }

    @m0_2
    public void startLogin(LoginArgument request) {
        result.r(Resource.loading(null));
        // The stored session is cleared first, so a failed login cannot leave an older success in
        // place.
        sessionStore.clear();
        _repository.login(request, this);
    }

    /**
     * The published result is left unchanged here; only cancel() publishes a cancel state.
     */
    public void cancelLogin() {
        _repository.cancelLogin();
    }

    @m0_2
    public void verify() {
        result.r(Resource.loading(null));
        _repository.verify();
    }

    public void clearResult() {
        result.r(null);
    }

    @Override
    public void onResult(LoginResult result) {
        if (result == null) {
            this.result.o(Resource.error("unknown error", null));
            return;
        }

        switch (result.result) {
            case 0:
                sessionStore.setLoginResult(result);
                this.result.o(Resource.success(result));
                break;
            case -1:
                this.result.o(Resource.cancel(null));
                break;
            default:
                // The error carries the whole result, so observers can read its code, message and
                // certificates.
                this.result.o(Resource.error(null, result));
                break;
        }
    }
}
