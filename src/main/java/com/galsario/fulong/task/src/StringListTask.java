/*
 * Fetches a list of strings for a key through an UpgradeSrsRequest, sent from step 0 as request
 * code 1. In step 1, once the HTTP result is a success, the list is taken from the response
 * whatever its server code is, since both branches read response.getList(). A non-success HTTP
 * result leaves the list null.
 */
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.UpgradeSrsRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.task.FulongTask;

import java.util.List;

public class StringListTask extends FulongTask {
    private final String key;
    /**
     * May hold a list returned alongside a server error code, so a non-null value does not prove
     * success.
     */
    private List<String> list;

    public StringListTask(FulongAccount context, String key) {
        super(context);
        this.key = key;
    }

    public List<String> getList() {
        return this.list;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        switch (step) {
            case 0:
                this.startRequest(1, new UpgradeSrsRequest(this.getAccount(), this.key));
                break;
            case 1:
                if (requestCode == FulongExecutor.ResultCode.HTTP_RESULT_SUCC) {
                    if (response.getCode() == FulongResponse.CODE_SUCCESS) {
                        this.list = response.getList();
                    } else {
                        this.list = response.getList();
                    }
                }
                break;
            default:
                break;
        }

        return super.handleResult(step, request, requestCode, response);
    }
}
