package com.galsario.remote.bean;

/**
 * One data event of a session, queued for its data receiver.
 */
public class DataEventBean {
    public final long sessionId;
    public final byte[] data;

    public DataEventBean(long sessionId, byte[] data) {
        this.sessionId = sessionId;
        this.data = data;
    }
}
