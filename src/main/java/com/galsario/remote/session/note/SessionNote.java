package com.galsario.remote.session.note;

/**
 * The support-session note kept for one session: the note's id on the server with its title and
 * content.
 */
public class SessionNote {
    public final long sessionId;
    private long id;
    private String title;
    private String content;

    public SessionNote(long sessionId) {
        this.sessionId = sessionId;
    }

    public void update(long id, String title, String content) {
        this.id = id;
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
