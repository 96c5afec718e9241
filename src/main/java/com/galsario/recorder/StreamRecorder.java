/*
 * Works in three phases under the object's lock. prepare keeps the video output and listener.
 * start inserts a media store entry, opens it for writing, wraps it in a MediaMuxer, and then
 * registers a callback on the video output. Frames arrive through onVideoFormat and onVideoFrame;
 * the track is added and the muxer started on the first key frame, and timestamps are rebased so
 * the file begins at zero. stop closes the output and keeps or deletes the file, and any failure
 * releases the file and reports an error to the listener.
 */
package com.galsario.recorder;

import android.content.ContentValues;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.video.Decoder;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import recording.RecorderConfig;

/**
 * Records a session's H.264 video stream as it arrives into an MP4 file in the shared media
 * store, without encoding again. Codec config frames give the track its csd, and the file starts
 * at the first key frame. Audio is not recorded.
 */
public class StreamRecorder implements Recorder {
    private final Logger log = LoggerFactory.getLogger("ST-Recorder");

    private final RecorderConfig config;
    private FileInfoProvider fileInfoProvider;
    private RecorderOutput<VideoFormat, VideoBufferInfo> video;
    private RecorderListener listener;

    private Uri uri;
    private ParcelFileDescriptor fd;
    private MediaMuxer muxer;
    private VideoFormat format;
    /**
     * Copy of the last codec config frame, flipped for reading; it becomes csd-0 only if it
     * arrives before the first key frame.
     */
    private ByteBuffer csd;
    /**
     * -1 until the muxer is started; release resets it, and stop uses it to tell a saved file from
     * an empty one.
     */
    private int track = -1;
    /**
     * pts of the first written frame; every sample is written relative to it.
     */
    private long firstPts;

    public StreamRecorder(RecorderConfig config) {
        this.config = config;
    }

    /**
     * output is the audio stream and is not used; backupOutput is the video stream.
     */
    @SuppressWarnings("unchecked")
    @Override
    public synchronized void prepare(@NonNull FileInfoProvider fileInfoProvider, int source, @Nullable RecorderOutput output,
                                     @Nullable RecorderOutput backupOutput, @Nullable RecorderListener listener) {
        if (backupOutput == null) {
            throw new IllegalArgumentException("No video to record");
        }
        this.fileInfoProvider = fileInfoProvider;
        this.video = backupOutput;
        this.listener = listener;
    }

    @Override
    public synchronized void start() {
        // fileInfoProvider is set only by prepare, so start must follow prepare.
        MediaFileInfo info = fileInfoProvider.getFileInfo();
        log.info("start, file:{}", info);
        try {
            if (info == null) {
                throw new IOException("no file info");
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, info.fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, info.mimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, info.relativePath);
            // A null uri and any failure to open both go to the same catch, whose release deletes
            // an already inserted entry.
            uri = config.resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("media store refused " + info.fileName);
            }
            fd = config.resolver.openFileDescriptor(uri, "w");
            muxer = new MediaMuxer(fd.getFileDescriptor(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            log.warn("Failed to open the recording file\n", e);
            release(false);
            notifyError(ERROR_STORAGE);
            return;
        }
        // The callback is registered only after the muxer exists.
        video.setListener(new StreamCallback<VideoFormat, VideoBufferInfo>() {
            @Override
            public void onFormat(@Nullable VideoFormat f) {
                onVideoFormat(f);
            }

            @Override
            public void onBuffer(@Nullable VideoBufferInfo frame, ByteBuffer buffer) {
                onVideoFrame(frame, buffer);
            }
        });
        if (listener != null) {
            listener.onStarted();
        }
    }

    private synchronized void onVideoFormat(@Nullable VideoFormat f) {
        format = f;
    }

    private synchronized void onVideoFrame(@Nullable VideoBufferInfo frame, ByteBuffer buffer) {
        // Frames are dropped until a format is known, and also after release has set muxer to
        // null.
        if (muxer == null || frame == null || format == null) {
            return;
        }
        if ((frame.flags & Decoder.MASK_CODEC_CONFIG) != 0) {
            // codec config (SPS/PPS)
            ByteBuffer data = buffer.duplicate();
            ((Buffer) data).limit(frame.offset + frame.size).position(frame.offset);
            // The duplicate is windowed to offset..offset+size, so the caller's buffer position
            // and limit stay untouched; offset 0 and size 27 copy 27 bytes.
            csd = ByteBuffer.allocate(frame.size).put(data);
            ((Buffer) csd).flip();
            return;
        }
        boolean keyFrame = (frame.flags & Decoder.MASK_KEY_FRAME) != 0;
        try {
            // Adding the track and starting the muxer wait for the first key frame, because
            // MediaMuxer takes no new track after start; csd that arrives later is ignored.
            if (track < 0) {
                if (!keyFrame) {
                    return;
                }
                MediaFormat mf = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, format.width, format.height);
                if (csd != null) {
                    mf.setByteBuffer("csd-0", csd);
                }
                track = muxer.addTrack(mf);
                muxer.start();
                // With the first key frame at pts 5000000, a later frame at 5033333 is written
                // with time 33333.
                firstPts = frame.pts;
            }
            MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
            bi.set(frame.offset, frame.size, frame.pts - firstPts, keyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            // writeSampleData reads buffer in the range given by the offset and size set in bi.
            muxer.writeSampleData(track, buffer, bi);
        } catch (RuntimeException e) {
            log.warn("Failed to write the recording\n", e);
            // A write failure deletes the whole file, including samples already written, and
            // reports ERROR_ENCODER.
            release(false);
            notifyError(ERROR_ENCODER);
        }
    }

    @Override
    public synchronized void stop() {
        log.info("stop, track:{}", track);
        // video is null if prepare never ran.
        if (video != null) {
            video.close();
        }
        // muxer is null if start failed or a write error already released it; that case was
        // already reported, so nothing more is sent.
        if (muxer == null) {
            return;
        }
        // A file counts as saved once a track exists, that is, once at least one key frame was
        // written.
        boolean saved = track >= 0;
        release(saved);
        if (saved) {
            if (listener != null) {
                listener.onFileSaved(String.valueOf(uri));
                listener.onFinished();
            }
        } else {
            // Stopping before any key frame deletes the empty entry and reports ERROR_ENCODER.
            notifyError(ERROR_ENCODER);
        }
    }

    /**
     * Closes the file; one without a single frame is removed from the media store.
     */
    private void release(boolean keep) {
        try {
            if (muxer != null) {
                // MediaMuxer.stop throws on a muxer that was never started, so it runs only once a
                // track exists.
                if (track >= 0) {
                    muxer.stop();
                }
                muxer.release();
            }
        } catch (RuntimeException e) {
            log.warn("Failed to finish the recording\n", e);
        }
        try {
            if (fd != null) {
                fd.close();
            }
        } catch (IOException e) {
            log.warn("Failed to close the recording\n", e);
        }
        // keep is false after a failure or when no frame was written.
        if (!keep && uri != null) {
            config.resolver.delete(uri, null, null);
        }
        // Resetting these makes later frames drop and a later stop return early.
        muxer = null;
        fd = null;
        track = -1;
        csd = null;
    }

    private void notifyError(int error) {
        if (listener != null) {
            listener.onError(error);
        }
    }
}
