/*
 * PUTs to the src_action path, choosing the operation with an action_code field set to
 * upgrade_srs. It names the target through a dev_uuid field that the caller passes in, rather than
 * reading it from the account.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongApiRequest;
import com.galsario.fulong.executor.FulongExecutor;

public class UpgradeSrsRequest extends FulongApiRequest {
    public UpgradeSrsRequest(FulongAccount account, String devUuid) {
        super(account);
        setPath("src_action");
        addField("action_code", "upgrade_srs");
        addField("dev_uuid", devUuid);
    }

    @Override
    public int apiId() {
        return 134;
    }

    @Override
    public String apiName() {
        return "upgrade_srs";
    }

    @Override
    public FulongExecutor.Method method() {
        return FulongExecutor.Method.PUT;
    }
}
