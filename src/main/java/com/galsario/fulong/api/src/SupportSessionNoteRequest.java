/*
 * Reads the notes of one session within a support session and decodes the reply as
 * FulongSSSessionNoteJson. It shares the notes path with the note-update request, which sends PUT,
 * while this one keeps the base class default method.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongApiRequest;
import com.galsario.fulong.json.FulongSSSessionNoteJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class SupportSessionNoteRequest extends FulongApiRequest {
    public SupportSessionNoteRequest(FulongAccount account, String teamCode, String supportSessionId, String sessionId) {
        super(account);
        setPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/sessions/%s/notes", teamCode, supportSessionId, sessionId));
    }

    @Override
    public int apiId() {
        return 105;
    }

    @Override
    public String apiName() {
        return "ss_session_note";
    }

    @Override
    public Type responseType() {
        return FulongSSSessionNoteJson.class;
    }
}
