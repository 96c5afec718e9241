/*
 * Each override first checks isContent. Other paths go unchanged to the wrapped FileUtils through
 * super. Content URIs are answered through the ContentResolver: isExist and column query for a
 * row, and readData opens a stream on the URI.
 */
package com.galsario.remote.filemanager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The file operations the native core runs for file transfers. Files the user picked through the
 * system's document picker come as content:// URIs and are read through the ContentResolver;
 * every other path goes to the wrapped implementation.
 */
public class FileUtilsImpl extends FileUtils.ForwardingFileUtils {
    private static final Logger LOG = LoggerFactory.getLogger("ST-File");

    private final ContentResolver resolver;

    public FileUtilsImpl(FileUtils fileUtils, ContentResolver resolver, Context context) {
        super(fileUtils);
        this.resolver = resolver;
    }

    private static boolean isContent(String path) {
        return path != null && path.startsWith(ContentResolver.SCHEME_CONTENT + "://");
    }

    @Override
    public boolean isExist(String path) {
        if (!isContent(path)) {
            return super.isExist(path);
        }
        // The URI counts as existing when the query yields at least one row; a null cursor or a
        // query that throws reads as absent.
        try (Cursor cursor = resolver.query(Uri.parse(path), null, null, null, null)) {
            return cursor != null && cursor.moveToFirst();
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean isDirectory(String path) {
        // A content URI never counts as a directory.
        return !isContent(path) && super.isDirectory(path);
    }

    @Override
    public long getFileSize(String path) {
        if (!isContent(path)) {
            return super.getFileSize(path);
        }
        final Long size = (Long) column(path, OpenableColumns.SIZE);
        // An unknown or unreadable size gives 0.
        return size != null ? size : 0;
    }

    @Override
    public String getFileName(String path) {
        if (!isContent(path)) {
            return super.getFileName(path);
        }
        // Null when the provider gives no display name or the query fails.
        return (String) column(path, OpenableColumns.DISPLAY_NAME);
    }

    /**
     * Up to length bytes from offset; null when the file can't be read.
     */
    @Override
    public byte[] readData(String path, long offset, long length) {
        if (!isContent(path)) {
            return super.readData(path, offset, length);
        }
        try (InputStream in = resolver.openInputStream(Uri.parse(path))) {
            if (in == null) {
                return null;
            }
            // skip may skip fewer bytes than asked, so it is repeated until offset is reached. If
            // it stops advancing first (e.g. offset 10 on a 4-byte file), an empty array is
            // returned instead of null.
            long skipped = 0;
            while (skipped < offset) {
                final long step = in.skip(offset - skipped);
                if (step <= 0) {
                    return new byte[0];
                }
                skipped += step;
            }
            // read may also return fewer bytes than asked, so it is repeated until the buffer is
            // full or the stream ends (-1).
            final byte[] data = new byte[(int) length];
            int read = 0;
            int count;
            while (read < data.length && (count = in.read(data, read, data.length - read)) > 0) {
                read += count;
            }
            // Near the end of the file the array is cut to what was read: asking 100 bytes with 60
            // left gives 60.
            return read == data.length ? data : Arrays.copyOf(data, read);
        } catch (IOException | RuntimeException e) {
            LOG.warn("read {} failed: {}", path, e.toString());
            return null;
        }
    }

    private Object column(String path, String name) {
        try (Cursor cursor = resolver.query(Uri.parse(path), new String[]{name}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst() || cursor.isNull(0)) {
                return null;
            }
            // Only the SIZE column is read as a long, which getFileSize casts to Long; every other
            // column is read as a string.
            return OpenableColumns.SIZE.equals(name) ? (Object) cursor.getLong(0) : cursor.getString(0);
        } catch (RuntimeException e) {
            LOG.warn("query {} failed: {}", path, e.toString());
            return null;
        }
    }
}
