/*
 * Buffers frames between a writer and a reader using a fixed pool of reusable frame holders. open
 * fills a free queue with one holder per slot. write takes a free holder, fills it and appends it
 * to a ready queue, and read takes the oldest ready holder, copies it out and returns it to the
 * free queue. All waiting and waking goes through the ready queue's monitor, so a writer blocks
 * while every holder is unread and a reader blocks while nothing is ready.
 */
package com.galsario.media.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.video.Decoder;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoFrameQueue implements VideoPipeline, RawFrameSource {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    private final LinkedBlockingQueue<Frame> mReadyQueue;
    private final LinkedBlockingQueue<Frame> mFreeQueue;

    private volatile Decoder.VideoFormat mFormat;
    private final int mCapacity;
    private final boolean mCopyOnWrite;
    /**
     * Read and written only while holding the mReadyQueue monitor.
     */
    private boolean mRunning;

    public VideoFrameQueue(int capacity, boolean copyOnWrite) {
        mCapacity = capacity;
        // LinkedBlockingQueue rejects a capacity below 1, so this constructor throws
        // IllegalArgumentException for such values.
        mReadyQueue = new LinkedBlockingQueue<>(capacity);
        mFreeQueue = new LinkedBlockingQueue<>(capacity);
        mCopyOnWrite = copyOnWrite;
    }

    /**
     * Mutable holder recycled between the two queues; its data buffer is kept for reuse when
     * copying.
     */
    private class Frame {
        private @NonNull Decoder.VideoBufferInfo info;
        private @NonNull ByteBuffer data;

        public Frame(@NonNull Decoder.VideoBufferInfo info, @NonNull ByteBuffer data) {
            this.info = info;
            this.data = data;
        }
    }

    /**
     * Copies the whole source, from position 0 to its limit, into dest and allocates anew when
     * dest is null or smaller. Since open gives each frame a zero-capacity buffer, the first copy
     * into a frame always allocates. A null source returns dest unchanged.
     */
    private ByteBuffer copyBuffer(ByteBuffer src, ByteBuffer dest) {
        if (src == null) {
            return dest;
        }
        if (dest == null || dest.capacity() < src.capacity()) {
            dest = ByteBuffer.allocate(src.capacity());
        }

        src.rewind();
        dest.clear();
        dest.put(src);
        src.rewind();
        dest.flip();

        return dest;
    }

    private boolean isRunning() {
        return mRunning;
    }

    @Override
    public void setVideoFormat(@Nullable Decoder.VideoFormat format) {
        LOG.trace("format:{}", format);
        // The ready queue object doubles as the monitor for all state here, apart from the queues'
        // own internal locking.
        synchronized (mReadyQueue) {
            if (!Decoder.VideoFormat.equals(mFormat, format)) {
                boolean signal = mFormat == null;
                mFormat = format;
                if (signal) {
                    mReadyQueue.notifyAll();
                }
            }
        }
    }

    @Override
    public @Nullable Decoder.VideoFormat getVideoFormat() throws IllegalStateException {
        synchronized (mReadyQueue) {
            if (!isRunning()) {
                throw new IllegalStateException("Input had already closed or not opened yet");
            }
            while (isRunning() && mFormat == null) {
                try {
                    LOG.debug("wait video fmt");
                    mReadyQueue.wait();
                } catch (InterruptedException e) {
                    LOG.error("Exception:\n", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return mFormat;
        }
    }

    @Override
    public @Nullable Decoder.VideoBufferInfo read(@NonNull ByteBuffer buffer) throws IllegalStateException {
        synchronized (mReadyQueue) {
            if (!isRunning()) {
                throw new IllegalStateException("Input had already closed or not opened yet");
            }

            Decoder.VideoBufferInfo ret = null;
            Frame frame = null;
            // poll with wait is used instead of a blocking take. take would block while holding
            // this monitor, so no writer could enter to add a frame and close could not wake the
            // reader.
            while (isRunning()) {
                frame = mReadyQueue.poll();
                if (frame != null) {
                    break;
                }
                try {
                    mReadyQueue.wait();
                } catch (InterruptedException e) {
                    LOG.error("Exception:\n", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // Re-checked because the loop also ends on close or interrupt, which returns null.
            if (isRunning() && frame != null) {
                // The caller's buffer must hold the whole frame; it ends flipped and readable from
                // position 0.
                frame.data.rewind();
                buffer.clear();
                buffer.put(frame.data);
                frame.data.rewind();
                buffer.flip();

                ret = frame.info;
                // Returning the holder to the free queue and notifying releases a writer waiting
                // for a free frame.
                mFreeQueue.offer(frame);
                mReadyQueue.notifyAll();
            }

            return ret;
        }
    }

    @Override
    public void close() {
        LOG.trace("+");
        synchronized (mReadyQueue) {
            // Clearing both queues drops every holder; open then builds a fresh pool.
            mRunning = false;
            mReadyQueue.notifyAll();
            mReadyQueue.clear();
            mFreeQueue.clear();
        }
        LOG.trace("-");
    }

    @Override
    public void write(@Nullable Decoder.VideoBufferInfo info, ByteBuffer buffer) {
        synchronized (mReadyQueue) {
            if (!isRunning()) {
                return;
            }
            if (info == null) {
                info = new Decoder.VideoBufferInfo(Decoder.DEFAULT_BUFFER_FLAGS, 0, 0, 0L);
            }
            if (buffer == null) {
                buffer = ByteBuffer.allocate(0);
            }
            Frame frame = null;
            // Back-pressure: the writer waits until the reader has freed a holder.
            while (isRunning()) {
                frame = mFreeQueue.poll();
                if (frame != null) {
                    break;
                }
                try {
                    mReadyQueue.wait();
                } catch (InterruptedException e) {
                    LOG.error("Exception:\n", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            if (isRunning() && frame != null) {
                frame.info = info;
                // Without copying, the caller's buffer is stored by reference and must stay
                // untouched until read; the holder's previous buffer is dropped.
                frame.data = mCopyOnWrite ? copyBuffer(buffer, frame.data) : buffer;
                // Readers are notified only if the frame was queued; a rejected offer discards the
                // holder.
                if (mReadyQueue.offer(frame)) {
                    mReadyQueue.notifyAll();
                }
            }
        }
    }

    @VisibleForTesting
    public int size() {
        // Number of frames written but not yet read.
        return mReadyQueue.size();
    }

    @Override
    public void open() {
        LOG.trace("");
        synchronized (mReadyQueue) {
            mRunning = true;
            // Every holder starts with an empty info and a zero-capacity buffer.
            for (int i = 0; i < mCapacity; i++) {
                final Frame frame = new Frame(new Decoder.VideoBufferInfo(), ByteBuffer.allocate(0));
                mFreeQueue.offer(frame);
            }
        }
    }
}
