/*
 * Asks the service for a server's details as the relay wake-up path. A successful reply turns into
 * a success result carrying the server's hostnames, and any other result code becomes error 4.
 * `wakeup` creates a new task on each call and stores it so that `stop` can cancel the latest one.
 */
package com.galsario.remote.wol;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.task.ErrorInfo;
import com.galsario.fulong.task.ServerDetailTask;
import com.galsario.fulong.task.FulongTask;
import com.galsario.remote.fulong.FulongNotifier;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FulongRelayWakeupAgent implements Wakeup {
    @NonNull
    private final FulongAccount context;
    @NonNull
    private final String serverUuid;
    private final Logger logger = LoggerFactory.getLogger("ST-Wakeup");
    private FulongTask task;


    FulongRelayWakeupAgent(@NonNull FulongAccount context, @NonNull String serverUuid) {
        this.context = context;
        this.serverUuid = serverUuid;

        if (context == null) {
            throw new IllegalArgumentException("FulongContext should not be null");
        }

        if (TextUtils.isEmpty(serverUuid)) {
            throw new IllegalArgumentException("Server uuid should not be empty");
        }
    }

    /**
     * Calls that have `isFromCode` false are ignored. Status is sent to the notifier after both
     * the success branch and the error branch.
     */
    private static void onRelayTaskDone(@Nullable WakeupCallback callback, @NonNull FulongTask task, int code, boolean isFromCode) {
        if (!isFromCode) {
            return;
        }
        final ErrorInfo error = task.getError();
        final String messageError = error == null ? "" : error.getMessage();

        final FulongNotifier notifier = FulongNotifier.getInstance();
        switch (code) {
            // 2 means the task succeeded
            case 2 -> {
                String finalHostname = null;

                try {
                    // Any failure while reading the detail or its hostnames, such as a null list,
                    // is caught below. The callback then gets success with a null message.
                    List<String> hostnameSet = ((ServerDetailTask) task).getServerDetail().getHostnames();

                    StringBuilder entryOfHostname = new StringBuilder();
                    for (String hostname : hostnameSet) {
                        // Joins with a newline and no trailing separator: ["a", "b"] gives "a\nb",
                        // and an empty list gives "".
                        if(entryOfHostname.length() > 0) {
                            entryOfHostname.append('\n');
                        }
                        entryOfHostname.append(hostname);
                    }

                    finalHostname = entryOfHostname.toString();
                } catch (Exception x) {
                    // report success without hostnames
                }

                if (callback != null) {
                    callback.success(finalHostname);
                }
            }
            default -> {
                if(callback != null) callback.error(4, messageError);
                notifier.setErrorMessage(messageError);
            }
        }

        notifier.notifyStatus(task.getCode());
    }

    @Override
    public void wakeup(@Nullable WakeupCallback callback) {
        task = new ServerDetailTask(context, serverUuid);
        // The listener is set before `start` so that a result arriving early is not missed.
        task.setListener((task, code, done) -> onRelayTaskDone(callback, task, code, done));
        task.start();
    }

    @Override
    public void stop() {
        if (task != null) {
            task.stop();
        }
    }
}
