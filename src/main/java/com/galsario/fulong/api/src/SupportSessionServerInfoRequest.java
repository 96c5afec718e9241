/*
 * Fetches server information for one support session and decodes the reply as
 * FulongSSServerInfoJson. The team code and session id arrive as ints and become path text through
 * %s: 7 and 42 give teams/7/service_desk/support_sessions/42/server.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongApiRequest;
import com.galsario.fulong.json.FulongSSServerInfoJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class SupportSessionServerInfoRequest extends FulongApiRequest {
    public SupportSessionServerInfoRequest(FulongAccount account, int teamCode, int supportSessionId) {
        super(account);
        setPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/server", teamCode, supportSessionId));
    }

    @Override
    public int apiId() {
        return 102;
    }

    @Override
    public String apiName() {
        return "ss_server_info";
    }

    @Override
    public Type responseType() {
        return FulongSSServerInfoJson.class;
    }
}
