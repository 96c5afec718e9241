package com.galsario.utils.clipboard;

/**
 * The device clipboard as the sessions share it.
 */
public interface SessionClipboard {
    /** Takes away a clip a session put on the device clipboard and the clip files. */
    void clear();

    /** Stops watching the device clipboard for the sessions. */
    void release();
}
