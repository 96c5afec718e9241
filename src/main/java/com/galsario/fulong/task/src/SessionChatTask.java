package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.SupportSessionChatRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongSSSessionChatJson;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.task.FulongTask;

/**
 * Fetches session chat for three ints, sent in the order first, second, third as decimal strings.
 * The fields are declared in a different order.
 */
public class SessionChatTask extends FulongTask {
    private final int first;
    private final int third;
    private final int second;
    private FulongSSSessionChatJson sessionChat;

    public SessionChatTask(FulongAccount context, int first, int second, int third) {
        super(context);
        this.first = first;
        this.third = third;
        this.second = second;
    }

    public FulongSSSessionChatJson getSessionChat() {
        return this.sessionChat;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        switch (step) {
            case 0:
                this.startRequest(1,
                        new SupportSessionChatRequest(this.getAccount(), String.valueOf(this.first),
                                String.valueOf(this.second), String.valueOf(this.third)));
                break;
            case 1:
                // The chat is stored only for requestCode 2 with code 20200. Any other response
                // leaves it null or at its earlier value.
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
