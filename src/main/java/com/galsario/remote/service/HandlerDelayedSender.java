/*
 * Schedules one notification fetch at a time on a Handler. A new schedule removes the pending
 * runnable before posting another. When the runnable fires, it builds a NotificationTask from the
 * current client and stored version and executes it. Successful results are turned into a
 * MessageResult and passed to the listener. cancel() removes the pending runnable and cancels the
 * last started task.
 */
package com.galsario.remote.service;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.NotificationTask;
import com.galsario.remote.ClientProvider;
import com.galsario.remote.service.message.MessageResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 透過{@link Handler#postDelayed(Runnable, long)}實作delay任務
 */
public class HandlerDelayedSender implements DelayedCommandSender {
    private final static Logger LOG = LoggerFactory.getLogger("ST-MC");

    private Handler handler;
    /**
     * Holds only the most recently scheduled runnable, which removeCallbacks needs in order to
     * drop it.
     */
    private Runnable pendingTask;
    private DelayedCommandSender.ResultListener resultListener;
    /**
     * The last started task, kept so cancel() can stop a fetch already in flight.
     */
    private NotificationTask fulongTask;

    public HandlerDelayedSender(Looper looper) {
        this.handler = new Handler(looper);
    }

    @Override
    public void scheduleDelayed(int delay, @NonNull ClientProvider clientProvider, VersionHolder versionHolder) {
        // The log line reads versionHolder, so it must be non-null here even though startTask
        // tolerates null.
        LOG.trace("delay{}, version:{}", delay, versionHolder.getVersion());
        handler.removeCallbacks(pendingTask);
        pendingTask = () -> startTask(clientProvider, versionHolder);
        // Seconds become milliseconds in long arithmetic, so large delays cannot overflow int; for
        // example, 5 gives 5000 ms.
        handler.postDelayed(pendingTask, delay * 1000L);
    }

    @Override
    public void cancel() {
        LOG.trace("");
        handler.removeCallbacks(pendingTask);
        if (fulongTask != null) {
            fulongTask.cancel();
        }
    }

    @Override
    public void setResultListener(DelayedCommandSender.ResultListener lister) {
        this.resultListener = lister;
    }

    private void startTask(ClientProvider clientProvider, VersionHolder versionHolder) {
        fulongTask = new NotificationTask(clientProvider.get(),
                versionHolder == null ? "" : versionHolder.getVersion());
        fulongTask.execute((task, taskId, result) -> handleTaskResult(task, taskId, result));
    }

    private void handleTaskResult(FulongTask task, int taskId, boolean fulongResult) {
        // Failed tasks dispatch nothing, so the listener never hears of them.
        if (fulongResult) {
            // Task id 2 builds the result from the task's notifications and needs the task to be a
            // NotificationTask; every other id uses the generic result.
            if (2 != taskId) {
                final MessageResult result = MessageResult.create(taskId, task.getResult());
                dispatchResult(result);
            } else {
                final MessageResult rawResult = MessageResult.fromNotifications(((NotificationTask) task).getNotifications());
                dispatchResult(rawResult);
            }
        }
    }

    private void dispatchResult(MessageResult result) {
        if (resultListener != null) {
            resultListener.onResult(result);
        }
    }
}
