/*
 * Implements FileUtils on top of the local filesystem with java.io and, on Android 8.0 (API 26)
 * and later, java.nio.file. Every method takes a path string and answers with a neutral value
 * (false, 0, null) for an empty path or a failure, logging any exception it catches. Failures are
 * not thrown to the caller. Timestamps come back as whole seconds since the epoch. When
 * java.nio.file is unavailable, the access and creation times fall back to getModifyTime.
 * readBlockMd5 builds on readData, which checks its range against getFileSize, so changes to those
 * bounds affect hashing too.
 */
package com.galsario.remote.filemanager;

import android.annotation.TargetApi;
import android.os.Build;

import com.galsario.remote.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalFileUtils implements FileUtils {
    private static final Logger logger = LoggerFactory.getLogger("ST-File");

    @Override
    public boolean isDirectory(String pathname) {
        if (StringUtils.isEmpty(pathname)) {
            return false;
        }

        try {
            File file = new File(pathname);
            return file.isDirectory();
        } catch (SecurityException e) {
            logger.error("Exception:\n", e);
            return false;
        }
    }

    @Override
    public String getFileName(String pathname) {
        if (StringUtils.isEmpty(pathname)) {
            return null;
        }
        File file = new File(pathname);
        return file.getName();
    }

    @Override
    public boolean deleteFiles(String[] files) throws SecurityException, IllegalArgumentException, UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @TargetApi(value = Build.VERSION_CODES.O)
    @Override
    public long getChangeTime(String pathname) {
        if (StringUtils.isEmpty(pathname)) {
            return 0;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return getModifyTime(pathname);
        }
        try {
            Path path = Paths.get(pathname);
            BasicFileAttributes basicFileAttributes = Files.readAttributes(path, BasicFileAttributes.class);
            return basicFileAttributes.creationTime().to(TimeUnit.SECONDS);
        } catch (IOException | SecurityException | UnsupportedOperationException e) {
            logger.error("Exception:\n", e);
            return 0;
        }
    }

    @Override
    public boolean createFile(String pathname, long size) {

        if (StringUtils.isEmpty(pathname)) {
            return false;
        }

        if (size < 0) {
            return false;
        }

        File file = new File(pathname);
        boolean success = false;
        try {
            boolean created = file.createNewFile();
            // A file that already exists gives false, since createNewFile does not touch it. A new
            // file with size 0 is done as soon as it is created.
            if (!created || size <= 0) {
                return created;
            }
            try (FileOutputStream outputStream = new FileOutputStream(file);
                 FileChannel fc = outputStream.getChannel()) {

                // extend the file to the requested size by writing a single byte at its last position
                int position = fc.write(ByteBuffer.allocate(1), size - 1);
                success = (1 == position);

            } catch (FileNotFoundException e) {
                logger.error("Exception:\n", e);
            }

        } catch (Exception e) {
            logger.error("Exception:\n", e);
        }

        return success;
    }



    @Override
    public long getAccessTime(String pathname) {
        if (StringUtils.isEmpty(pathname)) {
            return 0;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return getModifyTime(pathname);
        }

        try {
            Path path = Paths.get(pathname);
            BasicFileAttributes basicFileAttributes = Files.readAttributes(path, BasicFileAttributes.class);
            return basicFileAttributes.lastAccessTime().to(TimeUnit.SECONDS);
        } catch (IOException | SecurityException | UnsupportedOperationException e) {
            logger.error("Exception:\n", e);
            return 0;
        }
    }


    @Override
    public long writeData(String pathname, long offset, byte[] data) {
        if (StringUtils.isEmpty(pathname)) {
            return 0;
        }

        if (null == data || 0 == data.length) {
            return 0;
        }

        long writtenSize = 0;

        // Mode "rw" creates the file if it is missing. Positioning past the current end extends
        // the file, so the bytes from the old end up to offset are left unwritten.
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(new File(pathname), "rw");
             FileChannel channel = randomAccessFile.getChannel()) {

            channel.position(offset);
            // The result is the count that write reports; it stays 0 if opening or writing throws.
            writtenSize = channel.write(ByteBuffer.wrap(data));

        } catch (IOException e) {
            logger.error("Exception:\n", e);
        }

        return writtenSize;
    }


    @Override
    public boolean createDirectory(String pathname) {
        if (StringUtils.isEmpty(pathname)) {
            return false;
        }
        File file = new File(pathname);

        // An existing path gives false even when it is already a directory, so callers can't tell
        // "already there" from "failed".
        if (file.exists()) {
            return false;
        }

        try {
            file = new File(pathname);
            // mkdirs also creates missing parents; for example "/a/b/c" with only "/a" present
            // creates both b and c.
            return file.mkdirs();
        } catch (SecurityException e) {
            logger.error("Exception:\n", e);
            return false;
        }
    }


    @Override
    public long getModifyTime(String pathname) {
        if (StringUtils.isEmpty(pathname)) {
            return 0;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Path path = Paths.get(pathname);
                BasicFileAttributes basicFileAttributes = Files.readAttributes(path, BasicFileAttributes.class);
                return basicFileAttributes.lastModifiedTime().to(TimeUnit.SECONDS);
            } catch (IOException | SecurityException | UnsupportedOperationException e) {
                logger.error("Exception:\n", e);
                return 0;
            }
        } else {
            try {
                File file = new File(pathname);
                long t = file.lastModified();
                return TimeUnit.MILLISECONDS.toSeconds(t);
            } catch (SecurityException e) {
                logger.error("Exception:\n", e);
                return 0;
            }
        }
    }

    @Override
    public String getDirName(String pathname) {
        if (StringUtils.isEmpty(pathname)) {
            return null;
        }
        try {
            File file = new File(pathname);
            // The canonical form resolves ".." and links first; for example "/a/b/../c" becomes
            // "/a/c", so the result is "/a". The root has no parent and yields null.
            return file.getCanonicalFile().getParent();
        } catch (IOException | SecurityException e) {
            logger.error("Exception:\n", e);
            return null;
        }

    }

    @Override
    public byte[] readData(String pathname, long offset, long len) {
        if (StringUtils.isEmpty(pathname)) {
            return null;
        }

        byte[] data = null;
        boolean success = false;

        if (len <= 0) {
            return null;
        }

        long fileLen = getFileSize(pathname);
        if (len > fileLen) {
            logger.warn("read length overflow, length:{} > filesize:{}", len, fileLen);
            return null;
        }

        if (offset >= fileLen || offset + len > fileLen) {
            logger.warn("read offset overflow, offset:{} + length:{} > filesize:{}", offset, len, fileLen);
            return null;
        }

        File file = new File(pathname);

        try (FileInputStream inputStream = new FileInputStream(file)) {
            long skippedBytes = inputStream.skip(offset);
            if (skippedBytes == offset) {
                // The casts rely on len fitting in an int, which holds only for files under 2 GiB.
                data = new byte[(int) len];
                // A single read must fill the whole buffer; a shorter read makes the method return
                // null rather than partial data.
                success = (inputStream.read(data, 0, (int) len) == len);
            }
        } catch (IOException e) {
            logger.error("Exception:\n", e);
        }
        return success ? data : null;
    }

    @Override
    public boolean rename(String pathname, String newName) throws SecurityException, IllegalArgumentException {
        if (StringUtils.isEmpty(pathname)) {
            return false;
        }
        if (StringUtils.isEmpty(newName)) {
            return false;
        }

        File file = new File(pathname);
        // The new name is placed in the same parent directory, so renameTo here renames the file
        // but does not move it.
        String dirName = file.getParent();
        String newPathName;
        if (StringUtils.isEmpty(dirName)) {
            // A bare relative name has no parent, so the target goes to the filesystem root; for
            // example, "notes.txt" renamed to "x" targets "/x".
            newPathName = File.separator + newName;
        } else {
            if (File.separator.equals(dirName)){
                // A file directly under the root already has "/" as its parent, so adding another
                // separator would give "//name".
                newPathName = File.separator + newName;
            } else {
                newPathName = dirName + File.separator + newName;
            }
        }

        return file.renameTo(new File(newPathName));
    }

    @Override
    public boolean isExist(String pathname) {
        if (StringUtils.isEmpty(pathname)) {
            return false;
        }
        try {
            File file = new File(pathname);
            return file.exists();
        } catch (SecurityException e) {
            logger.error("Exception:\n", e);
            return false;
        }
    }

    @Override
    public boolean deleteFile(String pathname) throws SecurityException, IllegalArgumentException {
        File file;
        if (StringUtils.isEmpty(pathname)) {
            return false;
        }
        file = new File(pathname);
        if (!file.exists()) {
            return false;
        }

        // A link to a directory is not descended into, so deleting the link removes only the link
        // and leaves the target's contents alone.
        if (file.isDirectory() && !isSymbolicLink(file)) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File subFile : files) {
                    // The children's results are not checked. The final delete reports the
                    // outcome, and File.delete fails on a directory that still has entries.
                    deleteFile(subFile.getPath());
                }
            }
        }
        return file.delete();
    }

    private static boolean isSymbolicLink(File file) {
        try {
            File parent = file.getParentFile();
            // Only the parent is made canonical, so any link in the last component stays
            // unresolved in the candidate. A parentless path is checked as it stands.
            File candidate = parent == null ? file : new File(parent.getCanonicalFile(), file.getName());
            // If the final component is a link, canonical and absolute forms differ; for example,
            // "/data/a/lnk" pointing to "/data/b" has canonical "/data/b". On IOException the file
            // counts as not a link, so deleteFile will recurse into it.
            return !candidate.getCanonicalFile().equals(candidate.getAbsoluteFile());
        } catch (IOException e) {
            logger.error("Exception:\n", e);
            return false;
        }
    }

    @Override
    public String[] list(String pathname) {

        File file;
        if (StringUtils.isEmpty(pathname)) {
            return null;
        }

        file = new File(pathname);

        if (!file.exists() || !file.isDirectory()) {
            return null;
        }
        try {
            // Each entry's getPath is the listed directory path joined with the child name, so
            // callers get full paths, not bare names.
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                // An empty directory also returns null, the same result as a missing path or a
                // denied listing.
                return null;
            }
            List<String> names = new ArrayList<>();
            for (File subFile : files) {
                names.add(subFile.getPath());
            }

            return names.toArray(new String[names.size()]);
        } catch (SecurityException e) {
            //你没给我权限，我找个毛线
            logger.error("Exception:\n", e);
            return null;
        }
    }

    @Override
    public byte[] readBlockMd5(String filePath, long offset, long length) {

        if (StringUtils.isEmpty(filePath)) {
            return null;
        }

        // Range checks and size limits come from readData; any out-of-range block yields null
        // before hashing.
        byte[] data = readData(filePath, offset, length);
        if (data == null) {
            return null;
        }

        try {
            // The digest is 16 bytes, returned raw, not as hex.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            logger.error("Exception:\n", e);
        }
        return null;
    }

    @Override
    public byte[] fileMd5(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return null;
        }

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            logger.error("Exception:\n", e);
            return null;
        }

        // Unlike readBlockMd5, this streams the file in 8 KiB chunks, so file size does not limit
        // it.
        try (FileInputStream inputStream = new FileInputStream(filePath);
             DigestInputStream dis = new DigestInputStream(inputStream, md)) {
            byte[] buff = new byte[1024 * 8];
            // The loop body is empty because DigestInputStream updates the digest with each chunk
            // as it passes through.
            while (dis.read(buff) != -1) {

            }
        } catch (Exception e) {
            logger.error("Exception:\n", e);
            return null;
        }

        return md.digest();
    }

    @Override
    public long getFileSize(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return 0;
        }

        try {
            // File.length gives 0 for a missing file, the same as an empty path. Only a
            // SecurityException produces -1.
            return new File(filePath).length();
        } catch (SecurityException e) {
            logger.error("Exception:\n", e);
            return -1;
        }
    }
}
