/*
 * Fetches server detail for one token in two steps of a single handleResult switch. Step 0 builds
 * a ServerDetailRequest from the account and the token and starts it under REQUEST_SERVER_DETAIL.
 * The branch for that step reads the response only when the HTTP result is a success. It then
 * either stores the body for getServerDetail or calls retryAfter for six listed server codes.
 * Every step returns whatever the base handleResult returns.
 */
package com.galsario.fulong.task;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.ServerDetailRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongServerDetailJson;
import com.galsario.fulong.response.FulongResponse;

public class ServerDetailTask extends FulongTask {

    private static final int REQUEST_SERVER_DETAIL = 1;

    /**
     * Stays null until a response carries CODE_SUCCESS, so getServerDetail cannot tell a failure
     * from a task that has not run.
     */
    private FulongServerDetailJson serverDetail;
    private String token;

    public ServerDetailTask(FulongAccount context, String token) {
        super(context);
        this.token = token;
    }

    public FulongServerDetailJson getServerDetail() {
        return serverDetail;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        switch (step) {
            case 0:
                startRequest(REQUEST_SERVER_DETAIL, new ServerDetailRequest(getAccount(), token));
                break;
            case REQUEST_SERVER_DETAIL:
                if (requestCode == FulongExecutor.ResultCode.HTTP_RESULT_SUCC) {
                    switch (response.getCode()) {
                        case FulongResponse.CODE_SUCCESS:
                            serverDetail = (FulongServerDetailJson) response.getBody();
                            break;

                        // These six codes call retryAfter(2000L). Any other code is ignored, and
                        // serverDetail keeps its earlier value.
                        case 40416:
                        case 40417:
                        case 40422:
                        case 41401:
                        case 41403:
                        case 41404:
                            retryAfter(2000L);
                            break;
                    }
                }
                break;
        }
        return super.handleResult(step, request, requestCode, response);
    }
}
