/*
 * Builds the login view models so that all of them share one repository and one session store. The
 * repository is created once in the constructor.
 */
package com.galsario.remote.login;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.ClientProvider;
import com.galsario.remote.lookup.LookupClient;

public class LoginViewModelFactory implements ViewModelProvider.Factory {

    private final LoginClient sessionStore;

    private final LoginRepository loginRepository;

    public LoginViewModelFactory(ClientProvider clientProvider, LookupClient lookup, LoginClient sessionStore) {
        // Created once here, so every view model this factory builds talks to the same repository
        // instance.
        this.loginRepository = new DefaultLoginRepository(clientProvider, lookup);
        this.sessionStore = sessionStore;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also matches supertypes. A request for ViewModel itself therefore hits
        // this first branch and gets a LoginViewModel.
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            try {
                return (T) new LoginViewModel(loginRepository, sessionStore);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        // Reached only when the LoginViewModel check failed. Asking for the OfflineLoginViewModel
        // class gets an OfflineLoginViewModel.
        if (modelClass.isAssignableFrom(OfflineLoginViewModel.class)) {
            try {
                return (T) new OfflineLoginViewModel(loginRepository, sessionStore);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        // Any class matching neither check gets null.
        return null;
    }

}
