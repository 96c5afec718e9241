/*
 * Defines a request on the questionnaire path that names the device, the questionnaire, the
 * current remoting session and the first remoting session through four query parameters, reading
 * the reply as FulongQuestionJson.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.json.FulongQuestionJson;

import java.lang.reflect.Type;

public class QuestionnaireRequest extends FulongAPI {
    public QuestionnaireRequest(FulongContext session, String questionnaireId, String userRemotingSessionId, String firstRemotingSessionId) {
        super(session);
        setPath("questionnaire");
        addQueryParam("dev_uuid", session.getDevUuid());
        addQueryParam("questionnaire_id", questionnaireId);
        // The user remoting session ID goes out as session_id and the first one as
        // first_session_id, so swapping the two arguments swaps the parameters.
        addQueryParam("session_id", userRemotingSessionId);
        addQueryParam("first_session_id", firstRemotingSessionId);
    }

    @Override
    public int getCode() {
        return 81;
    }

    @Override
    public Type getResponseType() {
        return FulongQuestionJson.class;
    }

    @Override
    public String getActionName() {
        return "questionnaire";
    }
}
