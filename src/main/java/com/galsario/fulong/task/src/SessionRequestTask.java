/*
 * Updates a session's subject and notes with one SupportSessionNoteUpdateRequest. Step 0 sends the
 * three ids as decimal strings together with subject and notes, under request code 1. No branch
 * handles step 1, so the response is never read here and only the base handleResult sees it.
 */
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.SupportSessionNoteUpdateRequest;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.task.FulongTask;

/**
 * Sends a note update and keeps no result, so callers can only rely on request the base class
 * reports.
 */
public class SessionRequestTask extends FulongTask {
    private final int teamCode;
    private final int supportSessionId;
    private final int sessionId;
    private final String subject;
    private final String notes;

    public SessionRequestTask(FulongAccount context, int teamCode, int supportSessionId, int sessionId, String subject, String notes) {
        super(context);
        this.teamCode = teamCode;
        this.supportSessionId = supportSessionId;
        this.sessionId = sessionId;
        this.subject = subject;
        this.notes = notes;
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        switch (step) {
            case 0:
                this.startRequest(1,
                        new SupportSessionNoteUpdateRequest(this.getAccount(), String.valueOf(this.teamCode), String.valueOf(this.supportSessionId),
                                String.valueOf(this.sessionId), this.subject, this.notes));
            // Step 0 falls through to this empty default. Every step, including the response step,
            // ends in the base handleResult call.
            default:
                break;
        }

        return super.handleResult(step, request, requestCode, response);
    }
}
