/*
 * Exposes the progress of a log upload to the UI through a LiveData of resource states. The
 * constructor looks up a log file by key and, if one exists, marks the state loading and attaches
 * to its task. sendLog starts a new upload the same way, and the agent reports back through
 * onComplete, which turns the outcome into a success, cancel or error state.
 */
package viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.AppViewModel;
import com.galsario.remote.Resource;
import com.galsario.remote.rmm.RmmApp;
import com.galsario.remote.rmm.preference.sendlog.SendLogAgent;
import com.galsario.remote.rmm.preference.sendlog.SendLogArgument;
import com.galsario.remote.rmm.preference.sendlog.SendLogResult;
import com.galsario.remote.utils.log.LogFileInfo;

public class SendLogViewModel extends AppViewModel implements SendLogAgent.SendLogCallback {

    private SendLogAgent sendLogManager;

    public final MutableLiveData<Resource<SendLogResult>> result = new MutableLiveData<>();

    @UiThread
    public SendLogViewModel(SendLogAgent agent,
                            @NonNull final Context context,
                            @NonNull final String key) {
        sendLogManager = agent;
        final RmmApp app = (RmmApp) context.getApplicationContext();
        LogFileInfo logFile = app.getLogger().findLogFile(key);
        // If no file matches the key, the state stays unset until sendLog is called.
        if (logFile != null) {
            result.setValue(Resource.loading(null));
            sendLogManager.attachLogTask(logFile, this);
        }
    }

    @UiThread
    public void sendLog(final SendLogArgument arg) {
        result.setValue(Resource.loading(null));
        sendLogManager.uploadLog(arg, this);
    }

    @Override
    public void onComplete(SendLogResult result) {
        if (result == null) {
            // postValue can be called from any thread, so this callback does not depend on which
            // thread the agent reports from.
            this.result.postValue(Resource.error("unknown error", null));
        } else {
            // Result code 0 means success and -1 means canceled; any other code becomes an error
            // carrying the result.
            if (result.result == 0) {
                this.result.postValue(Resource.success(result));
            } else if (result.result == -1) { //canceled
                this.result.postValue(Resource.cancel(null));
            } else {
                this.result.postValue(Resource.error(null, result));
            }
        }
    }
}
