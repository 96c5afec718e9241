/*
 * Reads the note of a session identified by team code, support session id and session id. Step 0
 * turns the three ints into decimal strings, in that order, for a SupportSessionNoteRequest
 * started as request 1. Step 1 stores the body as FulongSSSessionNoteJson only when the HTTP
 * result and the server code both succeed, so getSessionNote returns null after any failure.
 */
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.SupportSessionNoteRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongSSSessionNoteJson;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.task.FulongTask;

public class SessionNoteTask extends FulongTask {
    private final int teamCode;
    private final int supportSessionId;
    private final int sessionId;
    private FulongSSSessionNoteJson sessionNote;

    /**
     * Parameters keep the order in which they are sent; for example, (7, 8, 9) sends "7", "8",
     * "9".
     */
    public SessionNoteTask(FulongAccount context, int teamCode, int supportSessionId, int sessionId) {
        super(context);
        this.teamCode = teamCode;
        this.supportSessionId = supportSessionId;
        this.sessionId = sessionId;
    }

    public FulongSSSessionNoteJson getSessionNote() {
        return this.sessionNote;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        switch (step) {
            case 0:
                this.startRequest(1,
                        new SupportSessionNoteRequest(this.getAccount(), String.valueOf(this.teamCode),
                                String.valueOf(this.supportSessionId), String.valueOf(this.sessionId)));
                break;
            case 1:
                if (requestCode == FulongExecutor.ResultCode.HTTP_RESULT_SUCC && response.getCode() == FulongResponse.CODE_SUCCESS) {
                    this.sessionNote = (FulongSSSessionNoteJson) response.getBody();
                }
                break;
            default:
                break;
        }

        return super.handleResult(step, request, requestCode, response);
    }
}
