package com.galsario.remote.bean;

/**
 * Session settings the server sends for a support session.
 */
public class SrsSettings {
    private Boolean showFlag;
    private ToolbarPolicy toolbarPolicy;

    /** Whether the remote cursor is shown; null when the server did not say. */
    public Boolean getShowFlag() {
        return showFlag;
    }

    public ToolbarPolicy getToolbarPolicy() {
        return toolbarPolicy;
    }

    public static class ToolbarPolicy {
        private Boolean annotationAllowed;
        private Boolean recordingAllowed;

        public Boolean getAnnotationAllowed() {
            return annotationAllowed;
        }

        public Boolean getRecordingAllowed() {
            return recordingAllowed;
        }
    }
}
