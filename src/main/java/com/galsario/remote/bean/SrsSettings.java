package com.galsario.remote.bean;

/**
 * Session settings the server sends for a support session.
 */
public class SrsSettings {
    private Boolean showFlag;
    private ToolbarPolicy toolbarPolicy;
    private Integer displayScale;
    private Boolean blankScreen;
    private Boolean keyboardLock;
    private Integer fps;
    private Integer fpsLimit;
    private Integer audioLimit;
    private Integer videoQuality;
    private String codec;
    private String profile;
    private SrsFlags flags;

    /** Whether the remote cursor is shown; null when the server did not say. */
    public Boolean getShowFlag() {
        return showFlag;
    }

    public ToolbarPolicy getToolbarPolicy() {
        return toolbarPolicy;
    }

    /** The remote display's scale level. */
    public Integer getDisplayScale() {
        return displayScale;
    }

    public Boolean getBlankScreen() {
        return blankScreen;
    }

    public Boolean getKeyboardLock() {
        return keyboardLock;
    }

    /** The frame rate in use. */
    public Integer getFps() {
        return fps;
    }

    /** The highest frame rate the server allows. */
    public Integer getFpsLimit() {
        return fpsLimit;
    }

    /** The highest audio quality level the server allows. */
    public Integer getAudioLimit() {
        return audioLimit;
    }

    /** The video quality value in use. */
    public Integer getVideoQuality() {
        return videoQuality;
    }

    public String getCodec() {
        return codec;
    }

    public String getProfile() {
        return profile;
    }

    public SrsFlags getFlags() {
        return flags;
    }

    /** Settings the server keeps the session from changing. */
    public static class SrsFlags {
        private Boolean keyboardLockLocked;
        private Boolean blankScreenLocked;

        public Boolean isKeyboardLockLocked() {
            return keyboardLockLocked;
        }

        public Boolean isBlankScreenLocked() {
            return blankScreenLocked;
        }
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
