/*
 * Runs cloud work on a HandlerThread that start() creates and stop() quits and joins, with a
 * status field that makes uploadLog and startCheck act only while STARTED. fetchNotifications
 * builds a HandlerDelayedSender on the worker looper once per start cycle, and its results return
 * through resultListener. That listener splits the messages into priority and normal, reports the
 * normal ones for tracking, stores both in the queue and calls the callback. While started, the
 * binder observes FulongNotifier and hands each update the CommandPolicy. The setters supply the
 * account, version holder, queue and callback that those results use.
 */
package com.galsario.remote.service;

import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.galsario.fulong.api.LogUploadApi;
import com.galsario.remote.ClientProvider;
import com.galsario.remote.fulong.FulongNotifier;
import com.galsario.remote.service.message.MessageResult;
import com.galsario.remote.service.message.ServiceMessage;
import com.galsario.remote.service.policy.PolicyBean;
import com.galsario.remote.service.policy.PolicyResult;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingReporter;
import com.galsario.remote.tracking.MessageEntry;
import com.galsario.remote.utils.log.HandlerLogSender;
import com.galsario.remote.utils.log.LogSender;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudServiceBinder extends Binder implements CloudController, Handler.Callback, Observer {
    private static final Logger LOG = LoggerFactory.getLogger("ST-STR");

    private final CommandPolicy policy;
    private final ClientProvider serverProvider;
    /**
     * Process-wide policy manager; startCheck gives it the current worker handler before every
     * refresh.
     */
    private final PolicyApi taskManager;
    /**
     * Process-wide notifier; this binder is its observer from start() until stop().
     */
    private final FulongNotifier fulongHub;

    /**
     * status is null until the first start(), and stop() treats null and IDLE alike as not
     * running.
     */
    enum CommandStatus {
        IDLE, STARTING, STARTED, STOPPING, STOPPED
    }

    private VersionHolder versionHolder;
    private CommandStatus status;
    private String accountId;

    private NotificationQueue queue;
    private NotificationCallback callback;

    /**
     * These four belong to one start cycle; stop() drops the sender and uploader so the next cycle
     * rebuilds them on the new looper.
     */
    private DelayedCommandSender delayedSender;
    private Handler handler;
    private HandlerThread workerThread;
    private LogUploader logUploader;

    public CloudServiceBinder(CommandPolicy policy, ClientProvider serverProvider) {
        this.taskManager = PolicyManager.getInstance();
        this.policy = policy;
        this.serverProvider = serverProvider;
        this.fulongHub = FulongNotifier.getInstance();
    }

    /**
     * Logs only real transitions, so repeated sets of the same value stay silent.
     */
    private void setStatus(CommandStatus status) {
        if (this.status != status) {
            this.status = status;
            LOG.trace("--> command status:{}", this.status);
        }
    }

    @VisibleForTesting
    public CommandStatus getStatus() {
        return status;
    }

    @Override
    public void cancelDelayed() {
        if (delayedSender != null) {
            delayedSender.cancel();
        }
    }

    @Override
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    @Override
    public void clearPending() {
        LOG.trace("");
    }

    @Override
    public void onIdle() {
        LOG.trace("");
    }

    @Override
    public synchronized void uploadLog(File log) {
        LOG.trace("");
        // Uploads are dropped unless STARTED, because LogUploader needs the live worker looper.
        if (CommandStatus.STARTED != status) {
            LOG.info("command already in stop or idle, status:{}", status);
            return;
        }
        // Created on the first upload after start() and reused until stop().
        if (logUploader == null) {
            logUploader = new LogUploader();
        }
        logUploader.upload(log);
    }

    @Override
    public void setVersionHolder(VersionHolder versionHolder) {
        this.versionHolder = versionHolder;
    }

    @Override
    public void setQueue(NotificationQueue queue) {
        this.queue = queue;
    }

    @Override
    public void setCallback(NotificationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void fetchNotifications(int delayed) {
        // Must be called after start(), since the sender is built on the worker looper; the sender
        // is created once per start() and reused for later fetches.
        if (delayedSender == null) {
            delayedSender = new HandlerDelayedSender(workerThread.getLooper());
            delayedSender.setResultListener(resultListener);
        }
        // The sender removes its previous runnable before posting, so each call replaces any
        // pending fetch; for example, delayed = 30 posts the fetch 30000 ms later.
        delayedSender.scheduleDelayed(delayed, serverProvider, versionHolder);
    }

    @Override
    public synchronized FutureTask<PolicyResult<PolicyBean>> startCheck(long delayed) {
        LOG.trace("");
        // Returns null rather than a task when not started, so callers must check the result.
        if (CommandStatus.STARTED != status) {
            LOG.info("command already in stop or idle, status:{}", status);
            return null;
        }

        // Set on every call because start() creates a new handler each cycle.
        taskManager.setHandler(handler);
        return taskManager.schedulePolicyRefresh(delayed, serverProvider, versionHolder);
    }

    @Override
    public synchronized void start() {
        LOG.trace("");
        // Repeated start() calls are ignored; a new worker is created only from null, STOPPED or
        // similar non-running states.
        if (status == CommandStatus.STARTING || status == CommandStatus.STARTED) {
            LOG.info("CloudService thread is already started");
            return;
        }

        setStatus(CommandStatus.STARTING);
        // A fresh thread is needed each cycle because stop() quits the previous looper;
        // getLooper() waits until the thread has prepared it.
        workerThread = new HandlerThread("CloudService");
        workerThread.start();
        handler = new Handler(workerThread.getLooper());

        setStatus(CommandStatus.STARTED);

        fulongHub.addObserver(CloudServiceBinder.this);
    }

    @Override
    public synchronized void stop() {
        LOG.trace("");
        // Only a STARTING or STARTED service is torn down, so a double stop() is harmless.
        if (status == null || status == CommandStatus.IDLE || status == CommandStatus.STOPPING || status == CommandStatus.STOPPED) {
            LOG.info("command already in stop or idle, status:{}", status);
            return;
        }
        setStatus(CommandStatus.STOPPING);
        // Policy tasks, pending work and the sender's scheduled or running fetch are cancelled
        // first, while delayedSender still exists to be cancelled.
        cancelTasks();
        clearPending();
        cancelDelayed();
        delayedSender = null;
        logUploader = null;
        // Clears anything still posted to the worker handler before its looper is quit.
        handler.removeCallbacksAndMessages(null);

        fulongHub.deleteObserver(CloudServiceBinder.this);

        // The looper is quit and the thread joined so the worker has ended before STOPPED is set;
        // on interrupt, the flag is restored and STOPPED is still set.
        workerThread.getLooper().quit();
        try {
            workerThread.join();
        } catch (InterruptedException e) {
            LOG.error("Stop exception:\n", e);
            Thread.currentThread().interrupt();
        }
        setStatus(CommandStatus.STOPPED);
    }

    @Override
    public void cancelTasks() {
        LOG.trace("");
        // Unsynchronized, and also called by stop() as its first teardown step.
        taskManager.stop();
    }

    // region Observer
    @Override
    public void update(Observable observable, Object data) {
        // The notifier calls this while the binder is registered; the observable is cast back to
        // FulongNotifier and given the policy to handle its commands.
        LOG.trace("");
        ((FulongNotifier) observable).handleCommands(policy);
    }
    // endregion

    @Override
    public void onResume() {
        LOG.trace("");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Reports every message as consumed without acting on it.
        return true;
    }

    /**
     * Owns a HandlerLogSender bound to the worker looper and is its Handler.Callback. A message
     * carrying a non-empty path string starts an upload of that file. Returning false lets the
     * Handler's own handleMessage run as well.
     */
    private class LogUploader implements Handler.Callback {
        private final LogSender uploader;

        public LogUploader() {
            super();
            // Needs workerThread to exist, which uploadLog's STARTED check ensures.
            this.uploader = new HandlerLogSender(workerThread.getLooper(), this);
        }

        private synchronized void upload(File log) {
            // Each upload reads the current server from serverProvider at call time.
            uploader.upload(log, serverProvider.get(), LogUploadApi.UploadReason.UPLOAD_RESON_BACKEND, true);
        }

        @Override
        public boolean handleMessage(Message message) {
            // message.obj must be a String or null; any other type throws ClassCastException.
            String path = (String) message.obj;
            if (!TextUtils.isEmpty(path)) {
                upload(new File(path));
            }
            return false;
        }
    }

    //region Dispatch result
    private final DelayedCommandSender.ResultListener resultListener = new DelayedCommandSender.ResultListener() {
        @Override
        public void onResult(MessageResult result) {
            // Code 0 is the success case; every other code is only logged with its message.
            if (result.code == 0) {
                final String version = result.getNotificationResponse().getMsgVersion();
                final Integer category = result.getNotificationResponse().getSubscribedCategory();
                final List<ServiceMessage> serviceMessages = MessageResult.getMessages(result);
                final List<ServiceMessage> priorities = new ArrayList<>();
                final List<ServiceMessage> normals = new ArrayList<>();

                // Order within each list follows the response; only normal messages are reported
                // for tracking.
                for (final ServiceMessage message : serviceMessages) {
                    if (message.isPriority()) {
                        priorities.add(message);
                    } else {
                        normals.add(message);

                        // Non-priority messages are reported for tracking
                        final MessageEntry messageEntry = TrackingEntryFactory.createMessageEntry(message);
                        messageEntry.setAccountId(accountId);
                        TrackingReporter.report(messageEntry);
                    }
                }
                // Version and category are stored only when a queue is set, and versionHolder must
                // then be non-null. For example, 2 priority and 3 normal messages lead to
                // addAllPriority(2), then addAllNormal(3), then onNotifications with the 3
                // messages and the category, then onUrgentNotifications with the 2. A result with
                // no messages still updates version and category but makes no callback.
                if (queue != null) {
                    versionHolder.setVersion(version);
                    queue.setSubscribedCategory(category);
                    if (!priorities.isEmpty()) {
                        queue.addAllPriority(priorities);
                    }
                    if (!normals.isEmpty()) {
                        queue.addAllNormal(normals);
                    }
                }
                if (callback != null && !normals.isEmpty()) {
                    callback.onNotifications(normals, category);
                }
                if (callback != null && !priorities.isEmpty()) {
                    callback.onUrgentNotifications(priorities);
                }

            } else {
                LOG.warn("get_notification failed:{}({})", result.code, result.getMessage());
            }
        }
    };
    //endregion
}
