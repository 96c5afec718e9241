/*
 * Gives VideoStream a default base: it keeps the session handle, stream id, a log tag built from
 * both, and the current status. Every sink, frame and stream-control method is left as a no-op,
 * and getSink returns null, for subclasses to override.
 */
package com.galsario.remote.video.stream;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;

import java.nio.ByteBuffer;

public class BaseVideoStream implements VideoStream {

    protected final String tag;
    protected final long sessionHandle;
    protected final int streamId;

    private @StreamStatus.StatusDef
    int status = StreamStatus.STATE_IDLE;

    public BaseVideoStream(long sessionHandle, int streamId) {
        this.sessionHandle = sessionHandle;
        this.streamId = streamId;

        // For example, handle 7 and stream 2 give the tag VideoStreamSink-7-2.
        this.tag = "VideoStreamSink-" + sessionHandle + "-" + streamId;
    }

    @Override
    public int getId() {
        return streamId;
    }

    @StreamStatus.StatusDef
    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void onFormat(int vid, @NonNull VideoFormat format) {

    }

    @Override
    public void onBuffer(int vid, @NonNull VideoBufferInfo info, ByteBuffer pixel) {

    }

    /**
     * Returns true only when the status really changes, so subclasses can act on transitions and
     * skip repeated settings of the same value.
     */
    protected boolean updateStatus(@StreamStatus.StatusDef int newStatus) {
        boolean changed = false;

        if (status != newStatus) {
            this.status = newStatus;
            changed = true;
        }

        return changed;
    }

    @Nullable
    @Override
    public VideoSink getSink(String key) {
        return null;
    }

    @Override
    public void addSink(String key, VideoSink sink) {
    }

    @Override
    public void removeSink(String key) {
    }

    @Override
    public void clearSinks() {
    }

    @Override
    public void activateSink(VideoSink target) {
    }

    @Override
    public void deactivateSink(VideoSink target) {
    }

    @Override
    public void startStream() {
    }

    @Override
    public void stopStream() {
    }

    @Override
    public void release() {
    }
}
