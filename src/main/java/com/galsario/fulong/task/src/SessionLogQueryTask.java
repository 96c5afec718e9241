/*
 * Queries the logs of one support session by key. Optional filters are set through fluent setters
 * on the task itself, which return this and take effect only if called before step 0 reads them.
 * Step 0 gives the key to SupportSessionLogRetrieveBuilder and adds the session id as a decimal
 * string. It then adds the start time, max number, end time, order and team code, each null if
 * unset, and starts request 1. Step 1 stores the body when the HTTP result and the server code
 * both succeed.
 */
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.SupportSessionLogRetrieveRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongSSLogListJson;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.task.FulongTask;

public class SessionLogQueryTask extends FulongTask {
    private final int sessionId;
    private String sessionKey;
    private String startTime;
    private String maxNumber;
    private String endTime;
    /**
     * Passed to setOrder. It is false unless setAscending(true) is called.
     */
    private boolean ascending;
    private String teamCode;
    private FulongSSLogListJson sessionLogList;

    public SessionLogQueryTask(FulongAccount context, int sessionId, String sessionKey) {
        super(context);
        this.sessionId = sessionId;
        this.sessionKey = sessionKey;
    }

    /**
     * Takes the end time as ready-made text. Unlike the paged builders, it formats and validates
     * nothing.
     */
    public SessionLogQueryTask setEndTime(String endTime) {
        this.endTime = endTime;
        return this;
    }

    public FulongSSLogListJson getSessionLogList() {
        return this.sessionLogList;
    }

    public SessionLogQueryTask setAscending(boolean ascending) {
        this.ascending = ascending;
        return this;
    }

    /**
     * Kept as a string and sent without being parsed, so any text reaches the request.
     */
    public SessionLogQueryTask setMaxNumber(String maxNumber) {
        this.maxNumber = maxNumber;
        return this;
    }

    public SessionLogQueryTask setStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    public SessionLogQueryTask setTeamCode(String teamCode) {
        this.teamCode = teamCode;
        return this;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        switch (step) {
            case 0:
                this.startRequest(1, new SupportSessionLogRetrieveRequest.SupportSessionLogRetrieveBuilder(this.getAccount(), this.sessionKey).setSupportSessionId(String.valueOf(this.sessionId)).setStartTime(this.startTime).setMaxNumber(this.maxNumber).setEndTime(this.endTime).setOrder(this.ascending).setTeamCode(this.teamCode).build());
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
