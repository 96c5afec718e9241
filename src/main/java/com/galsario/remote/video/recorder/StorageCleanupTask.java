/*
 * Limits how much space recordings use in one folder. It lists matching files, sorts them, and
 * deletes past the byte limit on a shared background thread. Then it runs the next chained task.
 * Any check that fails skips the cleanup but still runs the chained task, on the caller's thread.
 */
package com.galsario.remote.video.recorder;

import com.galsario.remote.utils.FileUtils2;
import com.galsario.remote.utils.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageCleanupTask extends RecordingTask.BaseRecordingTask {
    private final Logger LOG = LoggerFactory.getLogger("ST-Recording");

    /**
     * Shared by every instance, so cleanups run one at a time in the order they were submitted.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final String path;
    private final long maxBytes;
    private final FileFilter filter;

    /**
     * Accepts directories, and files whose lowercased name matches at least one suffix and at
     * least one prefix. An empty list places no condition.
     */
    public static class RecordingFileFilter implements FileFilter {
        private final List<String> suffixes = new ArrayList<>();
        private final List<String> prefixes = new ArrayList<>();

        public RecordingFileFilter(String[] suffixes, String[] prefixes) {
            if (suffixes != null) this.suffixes.addAll(Arrays.asList(suffixes));
            if (prefixes != null) this.prefixes.addAll(Arrays.asList(prefixes));
        }

        @Override
        public boolean accept(File pathname) {
            boolean accept = true;
            // accept all directories
            if (pathname.isDirectory()) return true;


            // Only the file name is lowercased, so a suffix or prefix with capitals never matches.
            String name = pathname.getName().toLowerCase(Locale.US);

            boolean notPrefix = true;
            if (prefixes.size() > 0) {
                notPrefix = false;
            }
            boolean notSuffix = true;
            if (suffixes.size() > 0) {
                notSuffix = false;
            }

            for (String s : suffixes) {
                if (name.endsWith(s)) {
                    notSuffix = true;
                    break;
                }
            }
            for (String s : prefixes) {
                if (name.startsWith(s)) {
                    notPrefix = true;
                    break;
                }
            }

            // For example, suffixes [".mp4"] with no prefixes accepts "clip.MP4" and rejects
            // "clip.txt".
            if (!notSuffix || !notPrefix) {
                accept = false;
            }

            return accept;
        }
    }

    /**
     * @param task     next task to be executed after
     * @param path     the file or directory  we want to consider about the size
     * @param filter   the file will be considered when calculate the size of disk cost
     * @param maxBytes max size in bytes, no limit if zero
     */
    public StorageCleanupTask(RecordingTask task, String path, long maxBytes, FileFilter filter) {
        super(task);

        this.path = path;
        this.maxBytes = maxBytes;
        this.filter = filter;
    }

    private void cleanup(File dir) {
        List<File> files = FileUtils2.listFiles(dir, true, filter);
        if (files != null) {
            // The files are sorted by FILE_COMPARATOR before deleteOverLimit, which gets the list
            // in that order.
            Collections.sort(files, FileUtils2.FILE_COMPARATOR);
            FileUtils2.deleteOverLimit(files, maxBytes);
        }

        // Here the chained task runs on the executor thread, after deletion.
        super.run();
    }


    @Override
    public void run() {
        LOG.trace("");
        // Each early return skips the cleanup but still runs the chained task.
        if (StringUtils.isEmpty(path)) {
            LOG.warn("recording storage path invalid");
            super.run();
            return;
        }
        // Zero or a negative value means no limit, so nothing is scanned.
        if (maxBytes <= 0) {
            LOG.trace("no need do check the recording storage file size");
            super.run();
            return;
        }

        // A missing path or a plain file is skipped. Otherwise the cleanup of this directory is
        // queued on EXECUTOR.
        File dir = new File(path);
        if (!dir.isDirectory()) {
            LOG.warn("recording storage path is not a dir");
            super.run();
            return;
        }

        // run on the single-thread executor
        EXECUTOR.execute(() -> StorageCleanupTask.this.cleanup(dir));
    }
}
