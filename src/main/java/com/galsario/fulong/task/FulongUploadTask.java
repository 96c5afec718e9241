package com.galsario.fulong.task;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.LogTokenRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.response.FulongResponse;

/**
 * Prepares a log upload: fetches the upload token and keeps it as the account's session token, so
 * the upload that follows on the same account is authorized.
 */
public class FulongUploadTask extends FulongTask {
    private static final int STEP_TOKEN = 1;

    public FulongUploadTask(FulongAccount account) {
        super(account);
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        if (step == 0) {
            startRequest(STEP_TOKEN, new LogTokenRequest(getAccount()));
        } else if (step == STEP_TOKEN && requestCode == FulongExecutor.ResultCode.HTTP_RESULT_SUCC
                && response.getCode() == FulongResponse.CODE_SUCCESS
                && response.getBody() != null) {
            getAccount().getSession().setAccessToken(((LogTokenRequest.LogTokenJson) response.getBody()).getToken());
        }
        return super.handleResult(step, request, requestCode, response);
    }
}
