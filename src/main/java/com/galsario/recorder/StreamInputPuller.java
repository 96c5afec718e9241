/*
 * Relays a stream's format and buffers to one listener, either from callbacks pushed into it or,
 * in PULL mode, from its own background thread that pulls them. setListener stores the listener,
 * starts that thread in PULL mode and clears the stopped flag. close sets the flag, interrupts and
 * joins the thread in PULL mode, then drops the listener. The thread reports the format once, then
 * repeatedly creates a buffer, reads a frame into it and hands both to the listener until it is
 * interrupted or readFrame throws IllegalStateException. Subclasses supply createBuffer, getFormat
 * and readFrame, whose base versions return null.
 */
package com.galsario.recorder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamInputPuller<F, I>
        implements RecorderOutput<F, I>,
        StreamCallback<F, I>,
        Runnable {

    private final Logger log = LoggerFactory.getLogger("ST-Recorder");

    private final RecorderOutput.StreamMode mode;
    private StreamCallback<F, I> listener;
    private Thread thread;
    private boolean stopped;

    public StreamInputPuller(@NonNull RecorderOutput.StreamMode mode) {
        this.mode = mode;
        this.stopped = true;
    }

    /**
     * Does nothing if a puller thread already exists, so calling setListener again replaces the
     * listener without starting a second thread.
     */
    private void startThread() {
        log.trace("+");
        if (thread != null) {
            return;
        }
        thread = new Thread(this::run);
        thread.setName("StreamInputPuller");
        thread.start();
        log.trace("-");
    }

    /**
     * Interrupts the puller and waits for it to end; the loop only tests the interrupt flag
     * between reads, so the wait lasts until the current readFrame returns. If the waiting thread
     * is itself interrupted, its flag is restored; the field is cleared either way so a later
     * setListener can start a new thread.
     */
    private void stopThread() {
        log.trace("+");
        if (thread == null) {
            log.trace("-");
            return;
        }
        try {
            thread.interrupt();
            thread.join();
        } catch (InterruptedException ex) {
            log.error("Exception:\n", ex);
            Thread.currentThread().interrupt();
        } finally {
            thread = null;
        }
        log.trace("-");
    }

    /**
     * Called once per loop pass to get the buffer that readFrame fills; the base version returns
     * null.
     */
    protected ByteBuffer createBuffer() {
        return null;
    }

    protected boolean isStopped() {
        return this.stopped;
    }

    @Override
    @Nullable
    public F getFormat() throws IllegalStateException {
        return null;
    }

    @Override
    @Nullable
    public I readFrame(@NonNull ByteBuffer buffer) throws IllegalStateException {
        return null;
    }

    @Override
    public synchronized void close() {
        log.info("+");
        stopped = true;
        if (RecorderOutput.StreamMode.PULL == mode) {
            stopThread();
        }
        // Cleared only after the thread has been joined, so in PULL mode no pulled frame reaches
        // the old listener after close returns.
        listener = null;
        log.info("-");
    }

    @Override
    public void onBuffer(@Nullable I frame, ByteBuffer buffer) {
        // Reads the field once so that a concurrent close that nulls it cannot cause a
        // NullPointerException between the check and the call.
        final StreamCallback<F, I> listener = this.listener;
        if (listener != null) {
            listener.onBuffer(frame, buffer);
        }
    }

    @Override
    public final void run() {
        log.info("StreamInputPuller+");
        // Called on the puller thread; a null format is skipped and the read loop still starts.
        final F format = getFormat();
        // Notify the output format first
        log.trace("format:{}", format);
        if (format != null) {
            final StreamCallback<F, I> listener = this.listener;
            if (listener != null) {
                listener.onFormat(format);
            }
        }
        // Read pending buffers from output
        while (!Thread.currentThread().isInterrupted()) {
            final ByteBuffer buffer = createBuffer();
            final I event;
            try {
                event = readFrame(buffer);
            } catch (IllegalStateException ex) {
                // A failed read sends the listener a null event with that pass's buffer, then ends
                // the thread's loop.
                log.warn("readBuffer IllegalStateException:\n", ex);
                if (this.listener != null) {
                    this.listener.onBuffer(null, buffer);
                }
                break;
            }
            // Notify the output buffers in the queue
            final StreamCallback<F, I> listener = this.listener;
            if (listener != null) {
                listener.onBuffer(event, buffer);
            }
        }
        log.info("StreamInputPuller-");
    }

    // StreamCallback
    @Override
    public void onFormat(@Nullable F format) {
        final StreamCallback<F, I> listener = this.listener;
        if (listener != null) {
            listener.onFormat(format);
        }
    }

    @Override
    public synchronized void setListener(@NonNull StreamCallback<F, I> listener) {
        log.info("+");
        this.listener = listener;
        if (RecorderOutput.StreamMode.PULL == mode) {
            startThread();
        }
        // Cleared only after the thread is started; this method and close are both synchronized,
        // so the two cannot interleave.
        stopped = false;
        log.info("-");
    }
}
