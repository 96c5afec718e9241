/*
 * Lets ViewModelProvider build a ConnectorViewModel. Each create() backs it with a new
 * SessionConnectorImpl on the application context, and a request for any other class throws
 * IllegalArgumentException.
 */
package com.galsario.remote.session.connector.factory;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.session.connector.mvvm.model.SessionConnectorImpl;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;

/**
 * Makes the ConnectorViewModel with a SessionConnectorImpl on the application context (the
 * connector binds ClientService and outlives the screen's context).
 */
public class ConnectorViewModelFactory implements ViewModelProvider.Factory {
    private final Context context;

    public ConnectorViewModelFactory(@NonNull Context context) {
        // Keeps the application context rather than the one passed in, so the connectors it makes
        // do not hold on to a screen's context.
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom accepts ConnectorViewModel or any of its supertypes, such as ViewModel
        // itself. The unchecked cast therefore always fits the object that is returned.
        if (modelClass.isAssignableFrom(ConnectorViewModel.class)) {
            return (T) new ConnectorViewModel(new SessionConnectorImpl(context));
        }
        throw new IllegalArgumentException("Unknown ViewModel class " + modelClass.getName());
    }
}
