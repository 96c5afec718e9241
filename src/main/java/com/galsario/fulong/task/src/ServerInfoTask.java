/*
 * Fetches server info for one support session. Step 0 passes teamCode and supportSessionId to
 * SupportSessionServerInfoRequest as ints rather than decimal strings, under request code 1. Step
 * 1 casts the body to FulongSSServerInfoJson and stores it only when the HTTP result and the
 * server code both report success. Otherwise serverInfo stays null.
 */
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.SupportSessionServerInfoRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongSSServerInfoJson;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.task.FulongTask;

public class ServerInfoTask extends FulongTask {
    private final int teamCode;
    private final int supportSessionId;
    private FulongSSServerInfoJson serverInfo;

    public ServerInfoTask(FulongAccount context, int teamCode, int supportSessionId) {
        super(context);
        this.teamCode = teamCode;
        this.supportSessionId = supportSessionId;
    }

    public FulongSSServerInfoJson getServerInfo() {
        return this.serverInfo;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        switch (step) {
            case 0:
                this.startRequest(1,
                        new SupportSessionServerInfoRequest(this.getAccount(), this.teamCode, this.supportSessionId));
                break;
            case 1:
                if (requestCode == FulongExecutor.ResultCode.HTTP_RESULT_SUCC && response.getCode() == FulongResponse.CODE_SUCCESS) {
                    // No instanceof check guards this cast, so a body of any other type throws
                    // ClassCastException here.
                    this.serverInfo = (FulongSSServerInfoJson) response.getBody();
                }
                break;
            default:
                break;
        }
        return super.handleResult(step, request, requestCode, response);
    }
}
