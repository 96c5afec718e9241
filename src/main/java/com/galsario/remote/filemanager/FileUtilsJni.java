/*
 * Exposes a FileUtils to native code. Loading the class runs nativeClassInitialize once, and any
 * Throwable from it is logged rather than rethrown, so the class still loads. Each private
 * callback forwards to the wrapped FileUtils and returns false, null or 0 when that is null.
 * deleteFile and rename also catch SecurityException and IllegalArgumentException, log them and
 * return false. The two md5 overloads map to fileMd5 and readBlockMd5.
 */
package com.galsario.remote.filemanager;

import androidx.annotation.Keep;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// The private @Keep methods are callbacks invoked from native code.
public class FileUtilsJni implements FileUtils.Client {

    private static native void nativeClassInitialize();

    /**
     * May be null, in which case every callback returns its default without doing work.
     */
    private final FileUtils fileUtils;
    private final Logger LOG = LoggerFactory.getLogger("ST-File");

    static {
        // Catching Throwable also covers Errors such as UnsatisfiedLinkError, so a failed native
        // setup is only logged.
        Logger LOG = LoggerFactory.getLogger("ST-FileUtils");
        try {
            nativeClassInitialize();
        } catch (Throwable e) {
            LOG.warn("Failed to initialize FileUtilsJni:\n", e);
        }
    }

    public FileUtilsJni(FileUtils fileUtils) {
        this.fileUtils = fileUtils;
    }

    @Keep
    private boolean createDirectory(String path) {
        return fileUtils != null && fileUtils.createDirectory(path);
    }

    @Keep
    private boolean createFile(String path, long size) {
        return fileUtils != null && fileUtils.createFile(path, size);
    }

    /**
     * Only SecurityException and IllegalArgumentException are caught and turned into false. Other
     * exceptions from the FileUtils propagate.
     */
    @Keep
    private boolean deleteFile(String path) {
        if (fileUtils != null) {
            boolean deleted = false;
            try {
                deleted = fileUtils.deleteFile(path);
            } catch (SecurityException | IllegalArgumentException t) {
                LOG.error("deleteFile:{} exception:\n", path, t);
            }
            return deleted;
        } else {
            return false;
        }
    }

    @Keep
    private long getAccessTime(String path) {
        return fileUtils != null ? fileUtils.getAccessTime(path) : 0;
    }

    @Keep
    private long getChangeTime(String path) {
        return fileUtils != null ? fileUtils.getChangeTime(path) : 0;
    }

    @Keep
    private String getDirName(String path) {
        return fileUtils != null ? fileUtils.getDirName(path) : null;
    }

    @Keep
    private String getFileName(String path) {
        return fileUtils != null ? fileUtils.getFileName(path) : null;
    }

    @Keep
    private long getFileSize(String path) {
        return fileUtils != null ? fileUtils.getFileSize(path) : 0;
    }

    @Keep
    private long getModifyTime(String path) {
        return fileUtils != null ? fileUtils.getModifyTime(path) : 0;
    }

    /**
     * Exposed to native code; forwards to FileUtils.isDirectory.
     */
    @Keep
    private boolean isDirectory(String path) {
        return fileUtils != null && fileUtils.isDirectory(path);
    }

    @Keep
    private boolean isExist(String path) {
        return fileUtils != null && fileUtils.isExist(path);
    }

    @Keep
    private String[] list(String path) {
        return fileUtils != null ? fileUtils.list(path) : null;
    }

    /**
     * The one-argument overload hashes the whole file. The three-argument overload below hashes
     * the offset and length range.
     */
    @Keep
    private byte[] md5(String path) {
        return fileUtils != null ? fileUtils.fileMd5(path) : null;

    }

    @Keep
    private byte[] readData(String path, long offset, long length) {
        return fileUtils != null ? fileUtils.readData(path, offset, length) : null;
    }

    /**
     * Handles the same two exceptions as deleteFile and returns false for them. The log line names
     * only the target name.
     */
    @Keep
    private boolean rename(String oldName, String newName) {
        if (fileUtils != null) {
            boolean renamed = false;
            try {
                renamed = fileUtils.rename(oldName, newName);
            } catch (SecurityException | IllegalArgumentException t) {
                LOG.error("rename to:{} exception:\n", newName, t);
            }
            return renamed;
        } else {
            return false;
        }
    }

    @Keep
    private long writeData(String path, long offset, byte[] data) {

        return fileUtils != null ? fileUtils.writeData(path, offset, data) : 0;
    }

    @Keep
    private byte[] md5(String path, long offset, long length) {
        return fileUtils != null ? fileUtils.readBlockMd5(path, offset, length) : null;
    }
}
