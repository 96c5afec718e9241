/*
 * FulongTask's run loop calls handleResult with step 0, which queues the features request as step
 * 1. Its answer comes back at step 1, where nothing more is queued.
 */
package com.galsario.fulong.task;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.FeaturesRequest;
import com.galsario.fulong.response.FulongResponse;

/**
 * Fetches the feature set of this device; the answer's data (FulongFeaturesJson) is the result.
 */
public class FulongRequestTask extends FulongTask {
    private static final int STEP_FEATURES = 1;

    public FulongRequestTask(FulongAccount account) {
        super(account);
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        if (step == 0) {
            startRequest(STEP_FEATURES, new FeaturesRequest(getAccount()));
        }
        // At step 1 the base class records any failure and returns false, ending the task.
        return super.handleResult(step, request, requestCode, response);
    }
}
