/*
 * Fetches info for one support session. Step 0 sends sessionId and sessionNo as decimal strings in
 * a SupportSessionInfoRequest under request code 1. Step 1 casts the body to
 * FulongSupportSessionJson and stores it when the HTTP result and the server code both succeed.
 * Until then, or after a failure, getSession returns null.
 */
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.SupportSessionInfoRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongSupportSessionJson;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.task.FulongTask;

public class SessionTask extends FulongTask {
    private final int sessionId;
    private final int sessionNo;
    private FulongSupportSessionJson session;

    /**
     * Both ints are final, so querying another session needs a new task.
     */
    public SessionTask(FulongAccount context, int sessionId, int sessionNo) {
        super(context);
        this.sessionId = sessionId;
        this.sessionNo = sessionNo;
    }

    public FulongSupportSessionJson getSession() {
        return this.session;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        switch (step) {
            case 0:
                this.startRequest(1,
                        new SupportSessionInfoRequest(this.getAccount(), String.valueOf(this.sessionId),
                                String.valueOf(this.sessionNo)));
                break;
            case 1:
                if (requestCode == FulongExecutor.ResultCode.HTTP_RESULT_SUCC && response.getCode() == FulongResponse.CODE_SUCCESS) {
                    this.session = (FulongSupportSessionJson) response.getBody();
                }
                break;
            default:
                break;
        }

        return super.handleResult(step, request, requestCode, response);
    }
}
