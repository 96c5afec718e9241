/*
 * Declares a path-based file API: listing, creating, deleting and renaming files and directories,
 * reading sizes and times, reading and writing bytes at an offset, and MD5 digests over a whole
 * file or a range. It also holds status constants and a method-less Client marker type.
 * ForwardingFileUtils implements the API by passing each call to another FileUtils given at
 * construction. When that delegate is null, it returns false, null or 0 instead of calling
 * anything. Exceptions thrown by the delegate reach the caller unchanged.
 */
package com.galsario.remote.filemanager;

import androidx.annotation.Keep;

public interface FileUtils {


    int STATUS_200 = 200;
    int STATUS_201 = 201;
    int STATUS_202 = 202;
    int STATUS_203 = 203;
    int STATUS_204 = 204;
    @Keep
    interface Client {
    }


    String[] list(String path);

    boolean deleteFile(String path) throws SecurityException, IllegalArgumentException;

    /**
     * May throw UnsupportedOperationException. FileUtilsLegacyImpl throws it on every call.
     */
    boolean deleteFiles(String[] paths) throws SecurityException, IllegalArgumentException, UnsupportedOperationException;

    long getFileSize(String path);

    String getDirName(String path);

    String getFileName(String path);

    boolean createFile(String path, long size);

    long getAccessTime(String path);

    long getModifyTime(String path);

    long getChangeTime(String path);

    boolean createDirectory(String path);

    boolean isDirectory(String path);

    boolean isExist(String path);

    boolean rename(String oldName, String newName) throws SecurityException, IllegalArgumentException;

    /**
     * The range starts at offset and spans length bytes. Results for out-of-range values depend on
     * the implementation.
     */
    byte[] readData(String path, long offset, long length);

    long writeData(String path, long offset, byte[] data);

    byte[] fileMd5(String path);

    /**
     * Unlike fileMd5, which covers the whole file, this takes a range given by offset and length.
     */
    byte[] readBlockMd5(String path, long offset, long length);

    /**
     * The delegate is final and may be null. Each method checks it first: boolean methods return
     * false, array and String methods return null, and long methods return 0.
     */
    class ForwardingFileUtils implements FileUtils {
        private final FileUtils delegate;

        public ForwardingFileUtils(FileUtils fileUtils) {
            this.delegate = fileUtils;
        }

        @Override
        public boolean deleteFile(String path) throws SecurityException, IllegalArgumentException {
            // && short-circuits, so a null delegate gives false without a call.
            return delegate != null && delegate.deleteFile(path);
        }

        @Override
        public String[] list(String path) {
            return delegate != null ? delegate.list(path) : null;
        }

        @Override
        public byte[] readBlockMd5(String path, long offset, long length) {
            return delegate != null ? delegate.readBlockMd5(path, offset, length) : null;
        }

        @Override
        public byte[] fileMd5(String path) {
            return delegate != null ? delegate.fileMd5(path) : null;
        }

        @Override
        public boolean deleteFiles(String[] paths) throws SecurityException, IllegalArgumentException, UnsupportedOperationException {
            return delegate != null && delegate.deleteFiles(paths);
        }

        @Override
        public long getFileSize(String path) {
            // With no delegate the result is 0, which callers cannot tell apart from an empty
            // file.
            return delegate != null ? delegate.getFileSize(path) : 0;
        }

        @Override
        public byte[] readData(String path, long offset, long length) {
            return delegate != null ? delegate.readData(path, offset, length) : null;
        }

        @Override
        public String getDirName(String path) {
            return delegate != null ? delegate.getDirName(path) : null;
        }

        @Override
        public long getChangeTime(String path) {
            return delegate != null ? delegate.getChangeTime(path) : 0;
        }

        @Override
        public long writeData(String path, long offset, byte[] data) {
            // Returns 0 when no delegate is set.
            return delegate != null ? delegate.writeData(path, offset, data) : 0;
        }

        @Override
        public boolean createDirectory(String path) {
            return delegate != null && delegate.createDirectory(path);
        }

        @Override
        public long getModifyTime(String path) {
            return delegate != null ? delegate.getModifyTime(path) : 0;
        }

        @Override
        public boolean createFile(String path, long size) {
            return delegate != null && delegate.createFile(path, size);
        }

        @Override
        public boolean rename(String oldName, String newName) throws SecurityException, IllegalArgumentException {
            return delegate != null && delegate.rename(oldName, newName);
        }

        @Override
        public boolean isExist(String path) {
            return delegate != null && delegate.isExist(path);
        }

        @Override
        public long getAccessTime(String path) {
            return delegate != null ? delegate.getAccessTime(path) : 0;
        }

        @Override
        public boolean isDirectory(String path) {
            return delegate != null && delegate.isDirectory(path);
        }

        @Override
        public String getFileName(String path) {
            return delegate != null ? delegate.getFileName(path) : null;
        }
    }


}
