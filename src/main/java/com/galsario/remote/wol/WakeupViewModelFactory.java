/*
 * Supplies `WakeupViewModel` instances that all share one `WakeupManager`. Because of this, the
 * manager's running flag stops a second wake-up from starting while one is in progress, even
 * across view models.
 */
package com.galsario.remote.wol;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.ClientProvider;

/**
 * Creates {@link WakeupViewModel} instances sharing one {@link WakeupManager}
 */
public class WakeupViewModelFactory implements ViewModelProvider.Factory {
    /**
     * Shared by every view model this factory creates.
     **/
    private final WakeupManager agent;

    public WakeupViewModelFactory(ClientProvider clientProvider, WakeOnLanHelperJni wolJni) {
        final WolAgentProvider agentProvider = new WolAgentProvider(clientProvider, wolJni);
        this.agent = new WakeupManager(agentProvider);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // `isAssignableFrom` also matches supertypes, so asking for `ViewModel` itself returns a
        // `WakeupViewModel`.
        if (modelClass.isAssignableFrom(WakeupViewModel.class)) {
            try {
                //noinspection unchecked
                return (T) new WakeupViewModel(this.agent);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }
}
