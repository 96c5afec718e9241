package com.galsario.remote.utils;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File listing and storage-limit helpers.
 */
public final class FileUtils2 {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Newest first, so a limit keeps the most recent files.
     */
    public static final Comparator<File> FILE_COMPARATOR = (a, b) -> Long.compare(b.lastModified(), a.lastModified());

    private FileUtils2() {
    }

    /**
     * The files (not directories) in dir that filter accepts, descending into the sub-directories
     * filter accepts when recursive. Null when dir cannot be listed.
     */
    @Nullable
    public static List<File> listFiles(File dir, boolean recursive, @Nullable FileFilter filter) {
        File[] entries = dir.listFiles(filter);
        if (entries == null) {
            return null;
        }
        List<File> files = new ArrayList<>();
        for (File entry : entries) {
            if (entry.isDirectory()) {
                List<File> sub = recursive ? listFiles(entry, true, filter) : null;
                if (sub != null) {
                    files.addAll(sub);
                }
            } else {
                files.add(entry);
            }
        }
        return files;
    }

    /**
     * Keeps files in list order while their sizes add up to at most maxBytes and deletes every
     * file after that point.
     */
    public static void deleteOverLimit(List<File> files, long maxBytes) {
        long total = 0;
        for (File file : files) {
            total += file.length();
            if (total > maxBytes && !file.delete()) {
                LOG.warn("delete {} failed", file);
            }
        }
    }
}
