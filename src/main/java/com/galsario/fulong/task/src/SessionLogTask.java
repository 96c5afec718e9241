/*
 * Posts a session key as the body of a SupportSessionLogInsertRequest built with the session
 * token, as request 1. Step 1 keeps the body, cast to the same log-list type SessionLogQueryTask
 * uses, when the HTTP result and the server code both succeed. Otherwise getSessionLogList returns
 * null.
 */
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.SupportSessionLogInsertRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongSSLogListJson;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.task.FulongTask;

public class SessionLogTask extends FulongTask {
    private String sessionKey;
    private String sessionToken;
    private FulongSSLogListJson sessionLogList;

    public SessionLogTask(FulongAccount context, String sessionKey, String sessionToken) {
        super(context);
        this.sessionKey = sessionKey;
        this.sessionToken = sessionToken;
    }

    public FulongSSLogListJson getSessionLogList() {
        return this.sessionLogList;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        switch (step) {
            case 0:
                // The token goes to the builder constructor and the key to setBody, the reverse of
                // the constructor's argument order.
                this.startRequest(1, new SupportSessionLogInsertRequest.SupportSessionLogInsertBuilder(this.getAccount(), this.sessionToken).setBody(this.sessionKey).build());
                break;
            case 1:
                if (requestCode == FulongExecutor.ResultCode.HTTP_RESULT_SUCC && response.getCode() == FulongResponse.CODE_SUCCESS) {
                    this.sessionLogList = (FulongSSLogListJson) response.getBody();
                }
                break;
            default:
                break;
        }

        return super.handleResult(step, request, requestCode, response);
    }
}
