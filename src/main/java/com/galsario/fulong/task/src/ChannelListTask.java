/*
 * Fetches the channel list for one group id. Step 0 sends the id as a decimal string in a
 * SupportChannelListRequest under request code 1; for example, 42 becomes "42". Step 1 stores the
 * body only when both the HTTP result and the server code report success. Any failure leaves
 * channelList null.
 */
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.SupportChannelListRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongChannelListJson;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.task.FulongTask;

public class ChannelListTask extends FulongTask {
    private final int groupId;
    /**
     * Null until step 1 succeeds, so getChannelList cannot tell a failure from a task that has not
     * run.
     */
    private FulongChannelListJson channelList;

    public ChannelListTask(FulongAccount context, int groupId) {
        super(context);
        this.groupId = groupId;
    }

    public FulongChannelListJson getChannelList() {
        return this.channelList;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        switch (step) {
            case 0:
                this.startRequest(1,
                        new SupportChannelListRequest(this.getAccount(), String.valueOf(this.groupId)));
                break;
            case 1:
                if (requestCode == FulongExecutor.ResultCode.HTTP_RESULT_SUCC && response.getCode() == FulongResponse.CODE_SUCCESS) {
                    this.channelList = (FulongChannelListJson) response.getBody();
                }
                break;
            default:
                break;
        }

        return super.handleResult(step, request, requestCode, response);
    }
}
