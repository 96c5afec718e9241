/*
 * Defines a request whose path embeds the team token, session ID and permission number, with the
 * reply read as FulongPermissionResultJson.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.json.FulongPermissionResultJson;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Retrieve permission result
 */
public class PermissionResultRequest extends FulongAPI {
    public PermissionResultRequest(FulongContext session, String teamToken, String sessionId, int sessionPermission) {
        super(session);
        // With team token abc, session 42 and permission 3 the path becomes
        // teams/abc/service_desk/support_sessions/42/permission/3; %s prints the int by its plain
        // string form.
        setPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/permission/%s", teamToken, sessionId, sessionPermission));
    }

    @Override
    public int getCode() {
        return 111;
    }

    @Override
    public Type getResponseType() {
        return FulongPermissionResultJson.class;
    }

    @Override
    public String getActionName() {
        return "permission_result";
    }
}
