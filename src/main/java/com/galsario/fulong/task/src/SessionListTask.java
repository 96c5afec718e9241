/*
 * Fetches one page of support sessions matching a keyword. Step 0 sends page as a decimal string
 * with the keyword unchanged in a SupportSessionListRequest under request code 1; for example,
 * page 3 becomes "3". Step 1 keeps the body for getSessionList when the HTTP result and the server
 * code both report success. Otherwise the list stays null.
 */
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.SupportSessionListRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongSSListJson;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.task.FulongTask;

public class SessionListTask extends FulongTask {
    private final int page;
    private final String keyword;
    private FulongSSListJson sessionList;

    /**
     * Nothing checks page here, unlike the session builders' setPage. A value of 0 or a negative
     * value is sent as it is.
     */
    public SessionListTask(FulongAccount context, int page, String keyword) {
        super(context);
        this.page = page;
        this.keyword = keyword;
    }

    public FulongSSListJson getSessionList() {
        return this.sessionList;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        switch (step) {
            case 0:
                this.startRequest(1,
                        new SupportSessionListRequest(this.getAccount(), String.valueOf(this.page), keyword));
                break;
            case 1:
                if (requestCode == FulongExecutor.ResultCode.HTTP_RESULT_SUCC && response.getCode() == FulongResponse.CODE_SUCCESS) {
                    this.sessionList = (FulongSSListJson) response.getBody();
                }
                break;
            default:
                break;
        }

        return super.handleResult(step, request, requestCode, response);
    }
}
