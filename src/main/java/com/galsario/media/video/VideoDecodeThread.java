/*
 * Runs one background thread that asks a raw frame source for its video format, then reads frames
 * into a reused direct buffer, handing each format and frame to deliverFormat and deliverBuffer. A
 * format-change flag sends it back to query the format again. A null format, null buffer info or
 * exit flag ends the thread. startWorker and stopWorker start it and stop it by interrupting and
 * joining.
 */
package com.galsario.media.video;

import com.galsario.video.Decoder;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoDecodeThread extends VideoPipeline.BaseVideoStage {
    private final Logger log = LoggerFactory.getLogger("ST-Media");
    private final RawFrameSource source;

    private Thread worker;
    private ByteBuffer rawBuffer;

    public VideoDecodeThread(VideoPipeline pipeline, RawFrameSource source) {
        super(pipeline);
        this.source = source;
    }

    public void stopWorker() {
        try {
            if (worker != null) {
                worker.interrupt();
                worker.join();
                worker = null;
            }
        } catch (InterruptedException e) {
            log.warn("Failed to join worker", e);
            // Restores the interrupt flag for the caller; worker stays set, so a later stopWorker
            // can try again.
            Thread.currentThread().interrupt();
        }
    }

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            log.info("+ start polling raw data for FFmpeg");

            while (!Thread.currentThread().isInterrupted()) {
                Decoder.VideoFormat videoFormat = source.getVideoFormat();
                // Delivered before the null check, so downstream also receives the null that ends
                // the thread.
                deliverFormat(videoFormat);
                if (videoFormat == null) {
                    log.warn("exit for format invalid");
                    break;
                }
                log.debug("width:{} height:{} rotate:{}", videoFormat.width, videoFormat.height, videoFormat.rotate);
                // size of a YUV 4:2:0 frame
                int bufferSize = videoFormat.width * videoFormat.height * 3 / 2;
                // The buffer only grows and is reused when a later format is smaller.
                if (rawBuffer == null || rawBuffer.capacity() < bufferSize) {
                    rawBuffer = ByteBuffer.allocateDirect(bufferSize);
                }
                while (!Thread.currentThread().isInterrupted()) {
                    Decoder.VideoBufferInfo bufferInfo = source.read(rawBuffer);
                    // Delivered before the checks, so downstream also sees the exit or null info.
                    deliverBuffer(bufferInfo, rawBuffer);
                    if (bufferInfo == null || (bufferInfo.flags & Decoder.MASK_EXIT) > 0) {
                        log.warn("exit for buffer invalid");
                        break;
                    }
                    if ((bufferInfo.flags & Decoder.MASK_FORMAT_CHANGED) > 0) {
                        log.warn("video format changed");
                        // Leaves only the inner loop, so the outer loop re-reads the format and
                        // resizes the buffer.
                        break;
                    }
                }
            }
            log.info("-");
        }
    };

    public void startWorker() {
        // A second call does nothing while a thread exists; stopWorker clears it so the worker can
        // be started again.
        if (worker == null) {
            worker = new Thread(pollTask);
            worker.setName("Codec");
            worker.start();
        }
    }
}
