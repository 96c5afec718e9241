package com.galsario.remote.utils.rolling;

import androidx.annotation.Nullable;

/**
 * Picks the file that output goes to next.
 */
public interface RollingPolicy {
    /**
     * The next free file, or null when no name can be built.
     */
    @Nullable
    ActiveFile getActiveFile();

    class ActiveFile {
        /** File name with extension. */
        public final String name;
        /** Full path of the file. */
        public final String path;
        /** Directory the file is in. */
        public final String directory;

        public ActiveFile(String name, String path, String directory) {
            this.name = name;
            this.path = path;
            this.directory = directory;
        }
    }
}
