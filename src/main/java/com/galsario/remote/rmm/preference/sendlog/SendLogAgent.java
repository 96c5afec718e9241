/*
 * Declares an agent that sends logs: it can start an upload or follow an existing log task,
 * reports through a one-method callback, can be cancelled, and tracks its lifecycle with State.
 */
package com.galsario.remote.rmm.preference.sendlog;

import com.galsario.remote.utils.log.LogFileInfo;

public interface SendLogAgent {

    enum State {
        ST_UNINIT,
        ST_STARTED,
        ST_COMPLETED
    }

    void uploadLog(SendLogArgument arguments, SendLogCallback callback);

    void attachLogTask(LogFileInfo logFileInfo, SendLogCallback callback);

    void cancel();

    interface SendLogCallback {
        void onComplete(SendLogResult logResult);
    }
}
