/*
 * Implements FileUtils on top of static native methods. Each public method passes its arguments
 * straight to the matching native call, except rename, which first rejects empty names, and
 * deleteFiles, which is not supported. Loading the class calls nativeClassInitialize once, and any
 * Throwable from it is logged rather than rethrown. The class keeps no per-instance file state, so
 * all instances share the native side.
 */
package com.galsario.remote.filemanager;

import com.galsario.remote.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtilsLegacyImpl implements FileUtils {
    private static native void nativeClassInitialize();


    /**
     * All native entry points are static and take plain paths, offsets and byte arrays.
     */
    private static native boolean nativeDeleteFile(String path);

    private static native String[] nativeList(String path);

    private static native byte[] nativeFileMD5(String path);

    private static native byte[] nativeBlockMD5(String path, long offset, long length);

    private static native boolean nativeIsDirectory(String path);

    private static native boolean nativeIsExist(String path);

    private static native long nativeGetFileSize(String path);

    private static native String nativeGetFileName(String path);

    private static native String nativeGetDirName(String path);

    private static native long nativeLastModifiedTime(String path);

    private static native long nativeLastAccessTime(String path);

    private static native long nativeLastChangeTime(String path);

    private static native boolean nativeRename(String oldName, String newName);

    private static native boolean nativeCreateFile(String path, long size);

    private static native boolean nativeCreateDirectory(String path);

    private static native byte[] nativeReadData(String path, long offset, long length);

    private static native long nativeWriteData(String path, long offset, byte[] data);

    private final Logger LOG = LoggerFactory.getLogger("ST-File");

    static {
        Logger LOG = LoggerFactory.getLogger("ST-FileUtils");
        try {
            // Runs once per class load, before any instance method can reach the natives.
            nativeClassInitialize();
        } catch (Throwable t) {
            LOG.warn("Failed to initialize FileUtilsJni:\n", t);
        }
    }

    @Override
    public boolean deleteFile(String fileName) {
        return nativeDeleteFile(fileName);
    }

    @Override
    public String[] list(String dirName) {
        return nativeList(dirName);
    }

    @Override

    public byte[] readBlockMd5(String path,long offset, long length) {
        return nativeBlockMD5(path,offset, length);
    }

    @Override
    public byte[] fileMd5(String path) {
        return nativeFileMD5(path);
    }

    @Override
    public boolean deleteFiles(String[] paths) throws SecurityException, IllegalArgumentException, UnsupportedOperationException {
        // Always throws, whatever the input. When wrapped by ForwardingFileUtils, that wrapper
        // passes the exception on to the caller.
        throw new UnsupportedOperationException();
    }

    @Override
    public long getFileSize(String path) {
        return nativeGetFileSize(path);
    }

    @Override
    public byte[] readData(String fileName, long offset, long length) {
        return nativeReadData(fileName, offset, length);
    }

    @Override
    public String getDirName(String fileName) {
        return nativeGetDirName(fileName);
    }

    @Override
    public long getChangeTime(String fileName) {
        return nativeLastChangeTime(fileName);
    }

    @Override
    public long writeData(String fileName, long offset, byte[] data) {
        return nativeWriteData(fileName, offset, data);
    }

    @Override
    public boolean createDirectory(String dirName) {
        return nativeCreateDirectory(dirName);
    }

    @Override
    public long getModifyTime(String path) {
        return nativeLastModifiedTime(path);
    }

    @Override
    public boolean createFile(String fileName, long size) {
        return nativeCreateFile(fileName, size);
    }

    @Override
    public boolean rename(String oldName, String newName) {
        // Either name being empty by StringUtils.isEmpty gives false without a native call.
        if (StringUtils.isEmpty(oldName)) {
            return false;
        }

        if (StringUtils.isEmpty(newName)) {
            return false;
        }

        return nativeRename(oldName, newName);
    }

    @Override
    public boolean isExist(String path) {
        return nativeIsExist(path);
    }

    @Override
    public long getAccessTime(String path) {
        return nativeLastAccessTime(path);
    }

    @Override
    public boolean isDirectory(String path) {
        return nativeIsDirectory(path);
    }

    @Override
    public String getFileName(String fileName) {
        return nativeGetFileName(fileName);
    }
}
