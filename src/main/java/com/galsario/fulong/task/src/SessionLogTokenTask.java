/*
 * Fetches a log token for a session id and number. Step 0 sends them as decimal strings, in that
 * order, in a SupportSessionLogTokenRequest under request code 1. Step 1 stores the body for
 * getSessionLogToken only when the HTTP result and the server code both report success; other
 * outcomes leave it null. Each step returns the base handleResult value.
 */
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.SupportSessionLogTokenRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongSSLogTokenJson;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.task.FulongTask;

public class SessionLogTokenTask extends FulongTask {
    private final int sessionId;
    private final int sessionNo;
    /**
     * Read by callers after the task runs. A null value means step 1 has not run or did not
     * succeed.
     */
    private FulongSSLogTokenJson sessionLogToken;

    public SessionLogTokenTask(FulongAccount context, int sessionId, int sessionNo) {
        super(context);
        this.sessionId = sessionId;
        this.sessionNo = sessionNo;
    }

    public FulongSSLogTokenJson getSessionLogToken() {
        return this.sessionLogToken;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        switch (step) {
            case 0:
                this.startRequest(1,
                        new SupportSessionLogTokenRequest(this.getAccount(), String.valueOf(this.sessionId), String.valueOf(this.sessionNo)));
                break;
            case 1:
                if (requestCode == FulongExecutor.ResultCode.HTTP_RESULT_SUCC && response.getCode() == FulongResponse.CODE_SUCCESS) {
                    this.sessionLogToken = (FulongSSLogTokenJson) response.getBody();
                }
                break;
            default:
                break;
        }

        return super.handleResult(step, request, requestCode, response);
    }
}
