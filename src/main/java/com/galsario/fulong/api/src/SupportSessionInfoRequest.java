/*
 * Fetches the details of one support session under a team's service desk, and decodes the reply as
 * FulongSupportSessionJson. The team code and session id are placed in the path, and the HTTP
 * method is the base class default.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongApiRequest;
import com.galsario.fulong.json.FulongSupportSessionJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class SupportSessionInfoRequest extends FulongApiRequest {
    public SupportSessionInfoRequest(FulongAccount account, String teamCode, String supportSessionId) {
        super(account);
        setPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s", teamCode, supportSessionId));
    }

    @Override
    public int apiId() {
        return 101;
    }

    @Override
    public String apiName() {
        return "ss_info";
    }

    @Override
    public Type responseType() {
        return FulongSupportSessionJson.class;
    }
}
