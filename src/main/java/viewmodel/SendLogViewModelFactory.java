/*
 * Creates SendLogViewModel instances for the lifecycle library. The constructor builds one upload
 * agent from the application's logger, the login config and the lookup client, and every view
 * model this factory creates shares that agent, the application context and the log key.
 */
package viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.galsario.remote.login.LoginConfig;
import com.galsario.remote.lookup.LookupClient;
import com.galsario.remote.rmm.RmmApp;
import com.galsario.remote.rmm.preference.SendLogFragment;
import com.galsario.remote.rmm.preference.sendlog.SendLogAgent;
import com.galsario.remote.rmm.preference.sendlog.SendLogAgentImpl;

public class SendLogViewModelFactory implements ViewModelProvider.Factory {

    private Context appContext;

    private String key;

    private SendLogAgent sendLogManager;

    public SendLogViewModelFactory(Context context, LoginConfig loginConfig, LookupClient lookupClient, String key, SendLogFragment.LogIdStore logIdStore) {
        // Keeps only the application context, so created view models do not hold the caller's
        // context.
        this.appContext = context.getApplicationContext();
        this.key = key;
        sendLogManager = new SendLogAgentImpl(((RmmApp) appContext).getLogger(), loginConfig, lookupClient);
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Requests for SendLogViewModel or any of its supertypes get one; other classes get null.
        if (modelClass.isAssignableFrom(SendLogViewModel.class)) {
            try {
                SendLogViewModel viewModel = new SendLogViewModel(sendLogManager, appContext, this.key);
                return (T) viewModel;
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        // Delegates to the interface default, which ignores the extras and calls the
        // single-argument create.
        return ViewModelProvider.Factory.super.create(modelClass, extras);
    }

}
