package com.galsario.fulong.task;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.response.FulongResponse;

/**
 * Sends one request a session made (e.g. its report) and ends with its answer.
 */
public class FulongSessionTask extends FulongTask {
    private final FulongRequest request;

    public FulongSessionTask(FulongAccount account, FulongRequest request) {
        super(account);
        this.request = request;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest what, int requestCode, FulongResponse response) {
        if (step == 0) {
            startRequest(1, request);
        }
        return super.handleResult(step, what, requestCode, response);
    }
}
