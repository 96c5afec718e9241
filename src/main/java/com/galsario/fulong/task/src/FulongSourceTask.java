/*
 * Only step 0 acts, starting one SignOutRequest as step 1. Its answer is not inspected here and,
 * like the entry call, goes straight to FulongTask's handleResult.
 */
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.SignOutRequest;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.task.FulongTask;

/**
 * Signs this device out of the cloud.
 */
public class FulongSourceTask extends FulongTask {
    public FulongSourceTask(FulongAccount account) {
        super(account);
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        if (step == 0) {
            startRequest(1, new SignOutRequest(getAccount()));
        }
        return super.handleResult(step, request, requestCode, response);
    }
}
