/*
 * Requests the chat of one session inside a support session, and decodes the reply as
 * FulongSSSessionChatJson. The team code, support-session id and session id all go into the path.
 * The HTTP method is left to the base class default.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongApiRequest;
import com.galsario.fulong.json.FulongSSSessionChatJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class SupportSessionChatRequest extends FulongApiRequest {
    public SupportSessionChatRequest(FulongAccount account, String teamCode, String supportSessionId, String sessionId) {
        super(account);
        setPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/sessions/%s/chat", teamCode, supportSessionId, sessionId));
    }

    @Override
    public int apiId() {
        return 108;
    }

    @Override
    public String apiName() {
        return "ss_session_chat";
    }

    @Override
    public Type responseType() {
        return FulongSSSessionChatJson.class;
    }
}
