/*
 * Passes reads through to a wrapped frame source and records each returned frame to external
 * storage. open recreates an empty data file and an index file. Every successful read appends the
 * frame bytes to the data file and a size/timestamp record to the index, and close shuts both
 * streams before closing the source. A setup or write failure is logged and only stops recording;
 * frames keep passing through.
 */
package com.galsario.media.video;

import android.os.Environment;

import androidx.annotation.NonNull;

import com.galsario.video.Decoder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingVideoSink extends RawFrameSource.ForwardingVideoChannel {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    private final String mVPath =
            Environment.getExternalStorageDirectory() + "/libVideo.h264";
    /**
     * DataOutputStream writes each index record as a big-endian 4-byte size followed by an 8-byte
     * pts, 12 bytes per frame.
     */
    private final String mIPath =
            Environment.getExternalStorageDirectory() + "/libVideo.index";
    private File mVFile;
    private File mIFile;
    private FileOutputStream mVStream;
    private DataOutputStream mIStream;

    public RecordingVideoSink(RawFrameSource channel) {
        super(channel);
    }

    @Override
    public Decoder.VideoBufferInfo read(@NonNull ByteBuffer buffer) {
        Decoder.VideoBufferInfo info = null;
        try {
            // An IllegalStateException from the source makes this read return null instead of
            // propagating.
            info = super.read(buffer);
        } catch (IllegalStateException e) {
            LOG.warn("IllegalStateException:\n", e);
        }

        // Frames are still returned when recording is off or the buffer has no accessible backing
        // array, since the write below needs array().
        if (info == null || mVStream == null || mIStream == null || !buffer.hasArray()) {
            return info;
        }

        try {
            LOG.debug("recorder file is write");
            int size = info.size;
            long pts = info.pts;
            int offset = info.offset;
            // Copies info.size bytes of the backing array, starting at info.offset.
            mVStream.write(buffer.array(), offset, size);
            mIStream.writeInt(size);
            mIStream.writeLong(pts);
        } catch (IOException e) {
            LOG.warn("Exception:\n", e);
            // Stop recording so the data and index files cannot drift apart.
            try {
                mVStream.close();
            } catch (IOException ignored) {
            }
            try {
                mIStream.close();
            } catch (IOException ignored) {
            }
            mVStream = null;
            mIStream = null;
        }
        return info;
    }

    @Override
    public void close() {
        // Each stream is closed in its own try, so a failure on one still lets the other close.
        if (mVStream != null) {
            try {
                mVStream.close();
            } catch (IOException e) {
                LOG.warn("Exception:\n", e);
            }
        }
        if (mIStream != null) {
            try {
                mIStream.close();
            } catch (IOException e) {
                LOG.warn("Exception:\n", e);
            }
        }
        LOG.debug("recorder file is close");
        super.close();
    }

    @Override
    public void open() {
        mVFile = new File(mVPath);
        mIFile = new File(mIPath);
        try {
            // Removing old files makes each open start from empty recordings. Deletion and
            // creation failures are only logged, and FileOutputStream truncates an existing file
            // anyway.
            if (mVFile.exists()) {
                if (!mVFile.delete()) {
                    LOG.warn("Delete video data file:{} failed", mVFile);
                }
            }
            if (mIFile.exists()) {
                if (!mIFile.delete()) {
                    LOG.warn("Delete video index file:{} failed", mIFile);
                }
            }
            if (!mVFile.createNewFile()) {
                LOG.warn("Create video data file:{} failed", mVFile);
            }
            if (!mIFile.createNewFile()) {
                LOG.warn("Create video index file:{} failed", mIFile);
            }

            mVStream = new FileOutputStream(mVFile);
            mIStream = new DataOutputStream(new FileOutputStream(mIFile));
        } catch (Exception e) {
            LOG.warn("Exception:\n", e);
        }
        LOG.debug("recorder file is open");
        // The wrapped source is opened even when the files could not be; this leaves a null
        // stream, which makes read skip recording.
        super.open();
    }
}
