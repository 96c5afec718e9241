package com.galsario.recorder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Interface for recorder
 */
public interface Recorder {
    /**
     * States, error codes and source types reuse the same small integers, so only the annotation
     * on a parameter tells which set an int belongs to.
     */
    int STATE_IDLE = 0;
    int STATE_STARTING = 1;
    int STATE_RUNNING = 2;
    int STATE_STOPPING = 3;
    int STATE_STOPPED = 4;

    int ERROR_NONE = 0;
    int ERROR_STORAGE = 1;
    int ERROR_ENCODER = 2;
    int SOURCE_VIDEO = 0;
    int SOURCE_AUDIO = 1;

    /**
     * Listener to report the recorder state
     */
    interface RecorderListener {
        /**
         * Notify recorder is started
         */
        void onStarted();

        /**
         * Notify recorder is stopped
         */
        void onFinished();

        /**
         * Notify an error happen during recording.
         *
         * @param error Error code
         */
        void onError(@ErrorCode int error);

        void onFileSaved(String uri);

    }

    interface FileInfoProvider {
        /**
         * May return null, so callers must cope with missing file info.
         */
        @Nullable
        MediaFileInfo getFileInfo();
    }

    /**
     * Source retention drops these annotations after compilation; they add no runtime check on the
     * values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StateFlag {

    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ErrorCode {

    }

    @Retention(RetentionPolicy.SOURCE)
    @interface SourceType {

    }

    /**
     * @param fileInfoProvider Provider of the output file info
     * @param source           Recording source
     * @param output           Recording output
     * @param backupOutput     Backup recording output
     * @param listener         Recording state listener
     * @throws IllegalArgumentException
     */
    void prepare(@NonNull FileInfoProvider fileInfoProvider, @SourceType int source, @Nullable RecorderOutput output, @Nullable RecorderOutput backupOutput, @Nullable RecorderListener listener) throws IllegalArgumentException;

    /**
     * Start recording
     */
    void start() throws RuntimeException;

    /**
     * Stop recording
     */
    void stop() throws RuntimeException;

    /**
     * Holder of the output file description; every field is set once in the constructor, and none
     * is checked for null.
     */
    class MediaFileInfo {
        public final String fileName;
        public final String relativePath;
        public final String mimeType;
        public final String fullName;

        public MediaFileInfo(String fileName, String relativePath, String mimeType, String fullName) {
            this.fileName = fileName;
            this.relativePath = relativePath;
            this.mimeType = mimeType;
            this.fullName = fullName;
        }

        @Override
        public String toString() {
            return "MediaFileInfo{" +
                    "filename='" + fileName + '\'' +
                    ", relativePath='" + relativePath + '\'' +
                    ", mimeType='" + mimeType + '\'' +
                    ", fullname='" + fullName + '\'' +
                    '}';
        }
    }
}
