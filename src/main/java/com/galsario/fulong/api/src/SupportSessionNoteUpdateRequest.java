/*
 * Writes the subject and notes of one session with a PUT to the same notes path that the note read
 * request uses. Both fields are added in the constructor without null checks. There is no
 * responseType override, so decoding of the reply follows the base class.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongApiRequest;
import com.galsario.fulong.executor.FulongExecutor;

import java.util.Locale;

public class SupportSessionNoteUpdateRequest extends FulongApiRequest {
    public SupportSessionNoteUpdateRequest(FulongAccount account, String teamCode, String supportSessionId, String sessionId, String subject, String notes) {
        super(account);
        setPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/sessions/%s/notes", teamCode, supportSessionId, sessionId));
        addField("subject", subject);
        addField("notes", notes);
    }

    @Override
    public int apiId() {
        return 106;
    }

    @Override
    public String apiName() {
        return "ss_session_note_update";
    }

    @Override
    public FulongExecutor.Method method() {
        return FulongExecutor.Method.PUT;
    }
}
