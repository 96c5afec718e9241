package com.galsario.remote.video.recorder;

import androidx.annotation.Nullable;

/**
 * A step run around a recording; steps are chained, each running the next when done.
 */
public interface RecordingTask extends Runnable {
    class BaseRecordingTask implements RecordingTask {
        @Nullable
        private final RecordingTask next;

        public BaseRecordingTask(@Nullable RecordingTask next) {
            this.next = next;
        }

        @Override
        public void run() {
            if (next != null) {
                next.run();
            }
        }
    }
}
