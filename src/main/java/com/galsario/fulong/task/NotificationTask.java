/*
 * Runs as a one-request task. On step 0, handleResult starts a NotificationRequest for the account
 * and version as step 1. The later call for that step stores the body only when both the HTTP
 * result and the response code mean success. Every call, whatever its step, is passed on to
 * FulongTask's handleResult.
 */
package com.galsario.fulong.task;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.NotificationRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongMessagesJson;
import com.galsario.fulong.response.FulongResponse;

/**
 * Fetches the service messages newer than a message version and keeps the answer.
 */
public class NotificationTask extends FulongTask {
    private final String msgVersion;
    /**
     * Volatile because handleResult writes it and getNotifications reads it, possibly on another
     * thread; it stays null after a failed fetch.
     */
    private volatile FulongMessagesJson notifications;

    public NotificationTask(FulongAccount account, String msgVersion) {
        super(account);
        this.msgVersion = msgVersion;
    }

    /**
     * The answer of a successful fetch, else null.
     */
    public FulongMessagesJson getNotifications() {
        return notifications;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        if (step == 0) {
            startRequest(1, new NotificationRequest(getAccount(), msgVersion));
        } else if (requestCode == FulongExecutor.ResultCode.HTTP_RESULT_SUCC && response.getCode() == FulongResponse.CODE_SUCCESS) {
            notifications = (FulongMessagesJson) response.getBody();
        }
        return super.handleResult(step, request, requestCode, response);
    }
}
