/*
 * Hands frames one at a time from a writer thread to a reader thread through a single slot guarded
 * by one monitor. write waits until the slot is empty, fills it and marks it full. read waits
 * until the slot is full, copies the frame out and marks it empty, so each frame is read once and
 * the writer is held back until then. getVideoFormat blocks until a format has been set, and close
 * wakes every waiting thread, which then returns without a frame.
 */
package com.galsario.media.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.video.Decoder;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleSlotVideoBuffer implements VideoPipeline, RawFrameSource {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Media");

    /**
     * Holds the pending frame; with copyOnPut this buffer is reused and only grows.
     */
    private volatile ByteBuffer buffer;
    private volatile Decoder.VideoBufferInfo info;
    private volatile Decoder.VideoFormat format;

    /**
     * Zero-length array used only as the monitor for every wait and notify here.
     */
    private final byte[] lock = new byte[0];

    private boolean open;
    /**
     * True while the slot is empty; it starts true so the first write does not wait.
     */
    private boolean consumed = true;
    private final boolean copyOnPut;

    private static boolean DUMP_BUFFERS = false;

    public SingleSlotVideoBuffer(boolean copyOnPut) {
        this.copyOnPut = copyOnPut;
    }

    /**
     * Copies the whole source, from position 0 to its limit, into the slot buffer and reallocates
     * only when the slot is smaller. A slot of capacity 4096 is reused for a source of capacity
     * 3000 but replaced for one of 8192. A null source leaves the slot as it is.
     */
    private ByteBuffer copyBuffer(ByteBuffer src) {
        if (src == null) {
            return buffer;
        }
        if (buffer == null || buffer.capacity() < src.capacity()) {
            buffer = ByteBuffer.allocate(src.capacity());
        }

        src.rewind();
        buffer.clear();
        buffer.put(src);
        src.rewind();
        buffer.flip();

        return buffer;
    }

    private void noopHook() {
    }

    private boolean isOpen() {
        return open;
    }

    @Override
    public void setVideoFormat(@Nullable Decoder.VideoFormat format) {
        LOG.trace("format:{}", format);
        synchronized (lock) {
            // Only a change of value counts. Waiters are woken only when the format goes from null
            // to set, because getVideoFormat waits only while it is null.
            if (!Decoder.VideoFormat.equals(this.format, format)) {
                boolean signal = this.format == null;
                this.format = format;
                if (signal) {
                    lock.notifyAll();
                }
            }
        }
    }

    @Override
    public @Nullable Decoder.VideoFormat getVideoFormat() throws IllegalStateException {
        synchronized (lock) {
            if (!isOpen()) {
                throw new IllegalStateException("Input had already closed or not opened yet");
            }
            // If the buffer is closed or the thread interrupted while waiting, the loop ends and
            // the current format, possibly null, is returned; an interrupt is re-flagged on the
            // thread.
            while (isOpen() && format == null) {
                try {
                    LOG.debug("wait video fmt");
                    lock.wait();
                } catch (InterruptedException e) {
                    LOG.error("Exception:\n", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return format;
        }
    }

    @Override
    public @Nullable Decoder.VideoBufferInfo read(@NonNull ByteBuffer buff) throws IllegalStateException {
        synchronized (lock) {
            if (!isOpen()) {
                throw new IllegalStateException("Input had already closed or not opened yet");
            }

            Decoder.VideoBufferInfo ret = null;
            while (isOpen() && consumed) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    LOG.error("Exception:\n", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // Re-checked because the loop also ends on close or interrupt, in which case null is
            // returned.
            if (isOpen() && !consumed) {
                ret = info;

                if (DUMP_BUFFERS) {
                    LOG.trace("vbuffer:{}", buffer);
                    buffer.rewind();

                    int rem = buffer.remaining();
                    byte[] dump = new byte[rem];
                    buffer.get(dump);
                    LOG.debug("dump read buffer:\n{}", dump);

                    byte[] dumpArray = new byte[10];
                    buffer.rewind();
                    buffer.position(rem - 10);
                    buffer.get(dumpArray);
                    LOG.info("dump the last ten bytes:{}", dumpArray);
                }

                // Copies the slot from position 0 into the caller's cleared buffer, which must
                // have room for the whole frame; flip leaves that buffer readable from 0.
                buffer.rewind();
                buff.clear();
                buff.put(buffer);
                buffer.rewind();
                buff.flip();

                // Marking the slot empty and notifying releases a writer waiting in write.
                consumed = true;
                lock.notifyAll();
            }

            return ret;
        }
    }

    @Override
    public void close() {
        LOG.trace("+");
        synchronized (lock) {
            // Waiters woken here see open as false and return without touching the slot. consumed
            // is reset so that a reopened buffer accepts a write first.
            open = false;
            lock.notifyAll();
            info = null;
            buffer = null;
            consumed = true;
        }
        LOG.trace("-");
    }

    @Override
    public void write(@Nullable Decoder.VideoBufferInfo info, ByteBuffer buffer) {
        synchronized (lock) {
            if (!isOpen()) {
                return;
            }
            // Missing info or data become a default info with zero sizes and an empty buffer, so a
            // reader never receives null fields.
            if (info == null) {
                info = new Decoder.VideoBufferInfo(Decoder.DEFAULT_BUFFER_FLAGS, 0, 0, 0L);
            }
            if (buffer == null) {
                buffer = ByteBuffer.allocate(0);
            }
            // Back-pressure: the writer waits until the reader has taken the previous frame.
            while (isOpen() && !consumed) {
                try {
                    LOG.debug("wait consumer");
                    lock.wait();
                } catch (InterruptedException e) {
                    LOG.trace("Exception:\n", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            if (isOpen() && consumed) {
                this.info = info;
                // Without copying, the caller's buffer itself is stored, so the caller must leave
                // it untouched until it has been read.
                this.buffer = copyOnPut ? copyBuffer(buffer) : buffer;

                if (DUMP_BUFFERS) {
                    LOG.trace("vbuffer:{}", this.buffer);
                    this.buffer.rewind();

                    int rem = this.buffer.remaining();
                    byte[] dump = new byte[rem];
                    this.buffer.get(dump);
                    LOG.debug("dump write buffer:\n{}", dump);

                    byte[] dumpArray = new byte[10];
                    this.buffer.rewind();
                    this.buffer.position(rem - 10);
                    this.buffer.get(dumpArray);
                    LOG.info("dump the last ten bytes:{}", dumpArray);
                }

                consumed = false;
                lock.notifyAll();
            }
        }
    }

    @VisibleForTesting
    public int hasPendingFrame() {
        // Returns 1 while a frame waits in the slot and 0 otherwise.
        return consumed ? 0 : 1;
    }

    @Override
    public void open() {
        LOG.trace("");
        synchronized (lock) {
            open = true;
        }
    }
}
