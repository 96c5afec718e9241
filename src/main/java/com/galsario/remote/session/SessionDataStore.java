/*
 * Keeps per-session values in memory in one enum singleton, INSTANCE. Strings are keyed by a
 * session id string, Boolean flags by the decimal form of a long id, and SessionNote objects by
 * long session id. Nothing is persisted, so the values last only as long as the process.
 */
package com.galsario.remote.session;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.session.note.SessionNote;

public enum SessionDataStore {
    INSTANCE;

    private final Logger log = LoggerFactory.getLogger("ST-SessionData");

    private final HashMap<String, String> stringValues = new HashMap<>();
    private final HashMap<String, Boolean> boolValues = new HashMap<>();
    private final HashMap<Long, SessionNote> noteStates = new HashMap<>();

    /**
     * Returns INSTANCE so calls can be chained.
     */
    public SessionDataStore saveMacUid(String sId, String value) {
        stringValues.put(sId, value);
        return INSTANCE;
    }

    /**
     * Keys are the decimal string of sId, shared with saveMacUid's map keyspace style. getFlag must
     * use the same conversion.
     */
    public SessionDataStore putFlag(long sId, boolean value) {
        boolValues.put(String.valueOf(sId), value);
        return INSTANCE;
    }

    /**
     * Reuses the note already stored for sid, or else starts a new SessionNote, then updates id,
     * title and content and stores it back.
     */
    public void setNote(long sid, long id, String title, String content) {
        log.trace("sId:{}, id:{}", sid, id);
        boolean reset = true;
        SessionNote state = getNote(sid);
        if (state != null && state.sessionId == sid) {
            reset = false;
        }
        if (reset) {
            state = new SessionNote(sid);
        }
        state.update(id, title, content);
        noteStates.put(sid, state);
    }


    public void setNoteId(long sid, long id) {
        log.trace("sId:{}, id:{}", sid, id);
        boolean reset = true;
        SessionNote state = getNote(sid);
        if (state != null && state.sessionId == sid) {
            reset = false;
        }
        if (reset) {
            state = new SessionNote(sid);
        }
        // Keeps the stored title and content and changes only the id; a new note supplies its
        // initial title and content.
        state.update(id, state.getTitle(), state.getContent());
        noteStates.put(sid, state);
    }

    public void clearNote(long sid) {
        log.trace("");
        // Stores null instead of removing the key, so getNote returns null and the next setNote or
        // setNoteId starts a fresh note.
        noteStates.put(sid, null);
    }

    public String getString(String sId) {
        return stringValues.get(sId);
    }

    public boolean getFlag(long id) {
        Boolean val = boolValues.get(String.valueOf(id));
        // A flag that was never set reads as false.
        return val != null ? val : false;
    }

    public SessionNote getNote(long sId) {
        log.trace("sId:{}", sId);
        return noteStates.get(sId);
    }
}
