/*
 * Sends text as the body of a SupportSessionUnsolvedRequest for a team code and a support session
 * id, both turned into decimal strings. Step 0 starts it as request 1. Step 1 keeps the response
 * body untyped when the HTTP result and the server code are both successes. The base handleResult
 * value is returned for every step.
 */
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.SupportSessionUnsolvedRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.task.FulongTask;

public class RawResultTask extends FulongTask {
    private final int teamCode;
    private final int supportSessionId;
    private final String text;
    /**
     * Kept as a plain Object because the body is stored without a cast, so callers must know its
     * type to use it.
     */
    private Object result;

    public RawResultTask(FulongAccount context, int teamCode, int supportSessionId, String text) {
        super(context);
        this.teamCode = teamCode;
        this.supportSessionId = supportSessionId;
        this.text = text;
    }

    public Object getRawResult() {
        return this.result;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        switch (step) {
            case 0:
                this.startRequest(1, new SupportSessionUnsolvedRequest.SupportSessionUnsolvedBuilder(this.getAccount(), String.valueOf(this.teamCode), String.valueOf(this.supportSessionId)).setBody(this.text).build());
                break;
            case 1:
                if (requestCode == FulongExecutor.ResultCode.HTTP_RESULT_SUCC && response.getCode() == FulongResponse.CODE_SUCCESS) {
                    this.result = response.getBody();
                }
                break;
            default:
                break;
        }

        return super.handleResult(step, request, requestCode, response);
    }
}
