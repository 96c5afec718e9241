package viewmodel;

import android.content.Context;

import androidx.annotation.O_2;
import androidx.lifecycle.e0_2;
import androidx.lifecycle.h0_2;
import androidx.lifecycle.i0_2;

import com.galsario.remote.login.LoginConfig;
import com.galsario.remote.lookup.LookupClient;
import com.galsario.remote.rmm.RmmApp;
import com.galsario.remote.rmm.preference.SendLogFragment;
import com.galsario.remote.rmm.preference.sendlog.SendLogAgent;
import com.galsario.remote.rmm.preference.sendlog.SendLogAgentImpl;

public class SendLogViewModelFactory implements h0_2.b_2 {

    private Context appContext;

    private String key;

    private SendLogAgent sendLogManager;

    /**
     * The agent is built once here and shared by every view model this factory creates.
     */
    public SendLogViewModelFactory(Context context, LoginConfig loginConfig, LookupClient lookupClient, String key, SendLogFragment.LogIdStore logIdStore) {
        // Only the application context is kept, so no shorter-lived context is held. The cast
        // below requires it to be an RmmApp.
        this.appContext = context.getApplicationContext();
        this.key = key;
        sendLogManager = new SendLogAgentImpl(((RmmApp) appContext).getLogger(), loginConfig, lookupClient);
    }

    @Override
    @O_2
    @SuppressWarnings("unchecked")
    public <T extends e0_2> T a(@O_2 Class<T> modelClass) {
        // A request for SendLogViewModel or any of its supertypes is answered with a new
        // SendLogViewModel.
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
    public e0_2 b(Class modelClass, M.a_2 extras) {
        return i0_2.b(this, modelClass, extras);
    }

}
