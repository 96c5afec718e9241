/*
 * Builds a POST to note_session whose body carries the device UUID and the given session ID from
 * the moment the Builder is created. setNote and setSubject then add the text fields to the same
 * instance, and build returns it.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.executor.FulongExecutor;

/**
 * Add note to Session History.
 */
public class NoteSessionRequest extends FulongAPI {
    @Override
    public int getCode() {
        return 49;
    }

    @Override
    public String getActionName() {
        return "note_session";
    }

    @Override
    public FulongExecutor.Method getHttpMethod() {
        return FulongExecutor.Method.POST;
    }

    /**
     * Private, so the Builder is the only way to create one and the dev_uuid and session_id fields
     * are set before any note or subject.
     */
    private NoteSessionRequest(FulongContext session) {
        super(session);
        setPath("note_session");
    }

    public static class Builder {
        private NoteSessionRequest request;

        /**
         * Neither sessionId here nor the note or subject later is checked for null; each value
         * goes to addBodyParam as passed.
         */
        public Builder(FulongContext session, String sessionId) {
            request = new NoteSessionRequest(session);
            request.addBodyParam("dev_uuid", session.getDevUuid());
            request.addBodyParam("session_id", sessionId);
        }

        /**
         * Returns the same object on each call, so repeated builds share one request.
         */
        public NoteSessionRequest build() {
            return request;
        }

        public Builder setNote(String note) {
            request.addBodyParam("note", note);
            return this;
        }

        public Builder setSubject(String subject) {
            request.addBodyParam("subject", subject);
            return this;
        }
    }
}
