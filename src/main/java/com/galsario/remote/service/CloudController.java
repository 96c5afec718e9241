/*
 * Declares the cloud service's control surface. It covers starting and stopping its worker,
 * setters for the account, version holder, queue and callback, and scheduling of notification
 * fetches, policy checks and log uploads.
 */
package com.galsario.remote.service;

import com.galsario.remote.service.policy.PolicyBean;
import com.galsario.remote.service.policy.PolicyResult;

import java.io.File;
import java.util.concurrent.FutureTask;

public interface CloudController {

    void cancelDelayed();

    void setAccountId(String accountId);

    void clearPending();

    void onIdle();

    void uploadLog(File log);

    void setVersionHolder(VersionHolder version);

    void setQueue(NotificationQueue queue);

    void setCallback(NotificationCallback callback);

    void fetchNotifications(int delayed);

    FutureTask<PolicyResult<PolicyBean>> startCheck(long delayed);

    void start();

    void stop();

    void cancelTasks();

    void onResume();

}
