/*
 * Requests a log token for one support session and decodes the reply as FulongSSLogTokenJson. The
 * team code and support-session id go into the path, and the base class supplies the default HTTP
 * method and content type.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongApiRequest;
import com.galsario.fulong.json.FulongSSLogTokenJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class SupportSessionLogTokenRequest extends FulongApiRequest {

    public SupportSessionLogTokenRequest(FulongAccount account, String teamCode, String supportSessionId) {
        super(account);
        setPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/log_token", teamCode, supportSessionId));
    }

    @Override
    public int apiId() {
        return 133;
    }

    @Override
    public String apiName() {
        return "ss_log_token";
    }

    @Override
    public Type responseType() {
        return FulongSSLogTokenJson.class;
    }
}
