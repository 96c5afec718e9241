/*
 * Sends a DELETE to unlink_src/ followed by the account's getDevUuid value. That value is read
 * from the account itself rather than passed in by the caller.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongApiRequest;
import com.galsario.fulong.executor.FulongExecutor;

public class UnlinkSrcRequest extends FulongApiRequest {
    public UnlinkSrcRequest(FulongAccount account) {
        super(account);
        setPath("unlink_src/" + account.getDevUuid());
    }

    @Override
    public int apiId() {
        return 83;
    }

    @Override
    public String apiName() {
        return "unlink_src";
    }

    @Override
    public FulongExecutor.Method method() {
        return FulongExecutor.Method.DELETE;
    }
}
