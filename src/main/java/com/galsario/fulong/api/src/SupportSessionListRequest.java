/*
 * Lists a team's support sessions and decodes the reply as FulongSSListJson. The constructor sets
 * a channel query parameter as the filter, adding it as given without a null check.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongApiRequest;
import com.galsario.fulong.json.FulongSSListJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class SupportSessionListRequest extends FulongApiRequest {
    public SupportSessionListRequest(FulongAccount account, String teamCode, String channel) {
        super(account);
        setPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions", teamCode));
        addQuery("channel", channel);
    }

    @Override
    public int apiId() {
        return 89;
    }

    @Override
    public String apiName() {
        return "ss_list";
    }

    @Override
    public Type responseType() {
        return FulongSSListJson.class;
    }
}
