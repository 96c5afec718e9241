/*
 * Copies each regular file directly inside the folder into a zip entry named after the file,
 * streaming through one shared buffer. finish() completes the archive but leaves out open for the
 * caller.
 */
package com.galsario.remote.utils.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the files of the log folder (not its subfolders) into one zip archive.
 */
public final class LogArchive {
    private LogArchive() {
    }

    public static void write(File folder, OutputStream out) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(out);
        // A null folder, or a listFiles() failure, yields a valid but empty archive.
        File[] files = folder == null ? null : folder.listFiles();
        if (files != null) {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(file.getName()));
                // Each input file is closed even when copying it throws; the IOException then
                // reaches the caller with the entry unfinished.
                try (InputStream in = new FileInputStream(file)) {
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        zip.write(buffer, 0, count);
                    }
                }
                zip.closeEntry();
            }
        }
        zip.finish();
    }
}
