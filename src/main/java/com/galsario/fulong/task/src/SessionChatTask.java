/*
 * Loads the chat of one support session. Step 0 builds a SupportSessionChatRequest and starts it
 * under request code 1. Step 1 stores the body as FulongSSSessionChatJson only when the HTTP
 * result and the server code are both successes. getSessionChat returns null before that or after
 * any failure.
 */
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.SupportSessionChatRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongSSSessionChatJson;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.task.FulongTask;

/**
 * Fetches session chat for three ints, sent in the order teamCode, supportSessionId, sessionId as
 * decimal strings. The fields are declared in a different order.
 */
public class SessionChatTask extends FulongTask {
    private final int teamCode;
    private final int sessionId;
    private final int supportSessionId;
    private FulongSSSessionChatJson sessionChat;

    /**
     * Parameters arrive in the same order they are sent, so passing (1, 2, 3) sends "1", "2", "3";
     * only the field declarations differ.
     */
    public SessionChatTask(FulongAccount context, int teamCode, int supportSessionId, int sessionId) {
        super(context);
        this.teamCode = teamCode;
        this.sessionId = sessionId;
        this.supportSessionId = supportSessionId;
    }

    public FulongSSSessionChatJson getSessionChat() {
        return this.sessionChat;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        switch (step) {
            case 0:
                this.startRequest(1,
                        new SupportSessionChatRequest(this.getAccount(), String.valueOf(this.teamCode),
                                String.valueOf(this.supportSessionId), String.valueOf(this.sessionId)));
                break;
            case 1:
                if (requestCode == FulongExecutor.ResultCode.HTTP_RESULT_SUCC && response.getCode() == FulongResponse.CODE_SUCCESS) {
                    this.sessionChat = (FulongSSSessionChatJson) response.getBody();
                }
                break;
            default:
                break;
        }

        return super.handleResult(step, request, requestCode, response);
    }
}
