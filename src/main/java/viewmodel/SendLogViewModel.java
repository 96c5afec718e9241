package viewmodel;

import android.content.Context;

import androidx.annotation.O_2;
import androidx.annotation.m0_2;
import androidx.lifecycle.K_2;

import com.galsario.remote.AppViewModel;
import com.galsario.remote.Resource;
import com.galsario.remote.rmm.RmmApp;
import com.galsario.remote.rmm.preference.sendlog.SendLogAgent;
import com.galsario.remote.rmm.preference.sendlog.SendLogArgument;
import com.galsario.remote.rmm.preference.sendlog.SendLogResult;
import com.galsario.remote.utils.log.LogFileInfo;

/**
 * Callback outcomes map to states: a null result becomes an error with a fixed message, code 0 is
 * success, -1 is a cancel, and any other code is an error carrying the result.
 */
public class SendLogViewModel extends AppViewModel implements SendLogAgent.SendLogCallback {

    private SendLogAgent sendLogManager;

    public final K_2<Resource<SendLogResult>> result = new K_2<>();

    @m0_2
    public SendLogViewModel(SendLogAgent agent,
                            @O_2 final Context context,
                            @O_2 final String key) {
        sendLogManager = agent;
        // The application context must be an RmmApp, or this cast throws ClassCastException.
        final RmmApp app = (RmmApp) context.getApplicationContext();
        LogFileInfo logFile = app.getLogger().findLogFile(key);
        // With no log file for the key, nothing is attached and result stays unset until sendLog
        // is called.
        if (logFile != null) {
            result.r(Resource.loading(null));
            sendLogManager.attachLogTask(logFile, this);
        }
    }

    @m0_2
    public void sendLog(final SendLogArgument arg) {
        result.r(Resource.loading(null));
        sendLogManager.uploadLog(arg, this);
    }

    @Override
    public void onComplete(SendLogResult result) {
        if (result == null) {
            // The parameter shadows the field, so the field must be reached through this.
            this.result.o(Resource.error("unknown error", null));
        } else {
            if (result.resultCode == 0) {
                this.result.o(Resource.success(result));
            } else if (result.resultCode == -1) { //canceled
                this.result.o(Resource.cancel(null));
            } else {
                this.result.o(Resource.error(null, result));
            }
        }
    }
}
