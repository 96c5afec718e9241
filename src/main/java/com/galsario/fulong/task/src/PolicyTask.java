/*
 * On step 0, handleResult builds a PolicySrcRequest from the account and the given policy and
 * starts it as step 1. On the later call, the answered policy is stored only when both the HTTP
 * result and the response code signal success. Every call continues into FulongTask's
 * handleResult.
 */
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.PolicySrcRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongPolicySRCJson;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.task.FulongTask;

/**
 * Sends the client's policy (PUT policy_src) and keeps the policy the cloud answers with.
 */
public class PolicyTask extends FulongTask {
    private final FulongPolicySRCJson request;
    /**
     * Stays null until a successful answer is stored.
     */
    private FulongPolicySRCJson policy;

    public PolicyTask(FulongAccount account, FulongPolicySRCJson request) {
        super(account);
        this.request = request;
    }

    public FulongPolicySRCJson getPolicy() {
        return policy;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest what, int requestCode, FulongResponse response) {
        if (step == 0) {
            startRequest(1, new PolicySrcRequest.Builder(getAccount(), request).build());
        } else if (requestCode == FulongExecutor.ResultCode.HTTP_RESULT_SUCC && response.getCode() == FulongResponse.CODE_SUCCESS) {
            policy = (FulongPolicySRCJson) response.getBody();
        }
        return super.handleResult(step, what, requestCode, response);
    }
}
