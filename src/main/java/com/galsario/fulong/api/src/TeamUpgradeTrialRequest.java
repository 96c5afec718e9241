/*
 * POSTs to team_upgrade_trial/<team code> with no fields or body, and decodes the reply as
 * FulongUpgradeTrialJson. The path is formatted with Locale.US rather than the default locale; for
 * a String argument under %s the result is the same either way.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongApiRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongUpgradeTrialJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class TeamUpgradeTrialRequest extends FulongApiRequest {

    public TeamUpgradeTrialRequest(FulongAccount account, String team_code) {
        super(account);
        setPath(String.format(Locale.US, "team_upgrade_trial/%s", team_code));
    }

    @Override
    public int apiId() {
        return 126;
    }

    @Override
    public String apiName() {
        return "upgrade_trial";
    }

    @Override
    public FulongExecutor.Method method() {
        return FulongExecutor.Method.POST;
    }

    @Override
    public Type responseType() {
        return FulongUpgradeTrialJson.class;
    }
}
