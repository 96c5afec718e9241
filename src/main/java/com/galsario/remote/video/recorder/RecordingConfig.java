package com.galsario.remote.video.recorder;

/**
 * Where and how much a session may record: recording on or off, the storage folder (absolute
 * and relative to the shared storage) and the most bytes the recordings may take (0: no limit).
 * useSetting is true when these come from the account's policy instead of the user's settings.
 */
public class RecordingConfig {
    public interface Factory {
        RecordingConfig createPlayer();
    }

    public final boolean enabled;
    public final long maxBytes;
    public final String path;
    public final String relativePath;
    public final boolean useSetting;

    private RecordingConfig(Builder b) {
        enabled = b.enabled;
        maxBytes = b.maxBytes;
        path = b.path;
        relativePath = b.relativePath;
        useSetting = b.useSetting;
    }

    public static class Builder {
        private boolean enabled;
        private long maxBytes;
        private String path;
        private String relativePath;
        private boolean useSetting;

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setMaxBytes(long maxBytes) {
            this.maxBytes = maxBytes;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setRelativePath(String relativePath) {
            this.relativePath = relativePath;
            return this;
        }

        public Builder setUseSetting(boolean useSetting) {
            this.useSetting = useSetting;
            return this;
        }

        public RecordingConfig build() {
            return new RecordingConfig(this);
        }
    }
}
