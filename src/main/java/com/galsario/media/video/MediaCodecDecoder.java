/*
 * Decodes a compressed video stream with an Android MediaCodec, using one input thread and one
 * output thread per codec session. open starts the "CodecInput" thread. That thread reads a
 * VideoFormat, creates a codec through the CodecFactory, and tries candidate MediaFormats from a
 * FormatQueue until one configures and starts. It then starts the "CodecOutput" thread and feeds
 * buffers from readVideoBuffer until exit, format change or failure. After each session it stops
 * the output thread, stops and releases the codec, and loops to the next format. The threads share
 * codec, inputFormat, videoFormat and lastDrawTime, and only the first error after open reaches
 * super.onError.
 */
package com.galsario.media.video;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Range;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.video.DecodeMode;
import com.galsario.video.Decoder;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MediaCodecDecoder extends Decoder  {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");
    private static final boolean DEBUG = false;

    private MediaFormat inputFormat;
    /**
     * Created and released only by the input thread; the output thread uses it between codec.start
     * and closeOutput, which the input thread's finally block runs before stop and release.
     */
    private MediaCodec codec;
    /**
     * Minimum nanoseconds between rendered output frames; 0 disables throttling.
     */
    private long frameIntervalNs;
    /**
     * Last format read by the input thread; the output thread copies its rotate and codec into the
     * format it reports.
     */
    private VideoFormat videoFormat;
    /**
     * System.nanoTime of the last frame rendered while throttling is on; it is never updated when
     * frameIntervalNs is 0.
     */
    private long lastDrawTime;
    private Thread inputThread;
    private Thread outputThread;

    /**
     * Written under errorLock in onError and reset by open; the input thread reads it after each
     * session to decide whether to stop for good.
     */
    private boolean hasError = false;
    private final Object errorLock = new Object();

    public MediaCodecDecoder() {
        LOG.trace("{}", hashCode());
        // Default factory; a different one must be set before the input thread reaches
        // codecFactory.create, which it calls for the first codec and again after each failed
        // configure.
        setCodecFactory(CodecFactory.DEFAULT);
    }

    @androidx.annotation.AnyThread
    @Override
    public synchronized MediaCodecDecoder close() {

        super.close();

        // Null means open never started a thread or close already joined it.
        if (inputThread == null)
        {
            LOG.info("DecoderImplMediaCodec closed, thread already halt");
            return this;
        }

        LOG.info("DecoderImplMediaCodec close+");

        try {
            // The interrupt is seen at the next check of the loops in inputRunnable;
            // dequeueInputBuffer waits up to one second, so the join can block that long while
            // holding this object's lock.
            inputThread.interrupt();
            // Joining the input thread also waits for the output thread and the codec release,
            // because the input thread's finally block does both before it exits.
            inputThread.join();
            inputThread = null;
        } catch (InterruptedException e) {
            LOG.warn("Failed to join input thread\n", e);
            Thread.currentThread().interrupt();
        }

        LOG.info("DecoderImplMediaCodec close-");

        return this;
    }

    @androidx.annotation.AnyThread
    @Override
    public synchronized MediaCodecDecoder open(DecodeMode mode) {
        super.open(mode);
        LOG.info("DecoderImplMediaCodec open+, mode:{}", mode);

        // In SURFACE mode without a surface nothing starts; setSurface calls open again with
        // getMode() once a non-null surface is set.
        if (DecodeMode.SURFACE.equals(mode) && (getSurface() == null))
        {
            LOG.warn("DecoderImplMediaCodec open-, No surface");
            return this;
        }

        // A second open while the input thread runs does nothing; hasError is cleared only when a
        // new thread starts.
        if (inputThread == null) {
            hasError = false;
            inputThread = new Thread(inputRunnable);
            inputThread.setName("CodecInput");
            inputThread.start();
        }

        LOG.info("DecoderImplMediaCodec open-");

        return this;
    }

    /**
     * Runs on the input thread from its finally block, so the output thread has stopped before the
     * codec is stopped and released.
     */
    private void closeOutput() {

        if (outputThread == null) {
            LOG.info("closeOutput closed, thread already halt");
            return;
        }

        LOG.info("closeOutput+");

        try {
            // The output loop checks the interrupt flag once per iteration and waits up to one
            // second in dequeueOutputBuffer, so the join may take that long.
            outputThread.interrupt();
            outputThread.join();
            outputThread = null;
        } catch (InterruptedException e) {
            LOG.warn("closeOutput Failed to join output thread\n", e);
            Thread.currentThread().interrupt();
        }
        LOG.info("closeOutput-");
    }

    private CodecFactory codecFactory;

    public MediaCodecDecoder setCodecFactory(CodecFactory codecFactory) {
        this.codecFactory = codecFactory;
        return this;
    }

    /**
     * @param fps max frame rate,  Unlimited if <=0
     */
    public MediaCodecDecoder setMaxFrameRate(int fps) {
        // Example: fps 30 gives (1/30)*1e9 = 33,333,333.3, which the cast truncates to 33,333,333
        // ns; fps 0 or below gives 0, which means no limit.
        frameIntervalNs = (fps > 0) ? (long)((1.0d/fps) * 1e9) : 0;
        return this;
    }

    @Override
    protected void onError(int where, int error, String data) {
        LOG.trace("error:{}, message:{}", error, data);
        // Only the first error of a run reaches super.onError. hasError is cleared when open starts
        // a new input thread; until then later errors are only traced.
        synchronized (errorLock) {
            if (hasError) {
                return;
            }
            hasError = true;
        }
        super.onError(where, error, data);
    }

    /**
     *
     * Set the "raw" video output surface.
     *
     * @param surface "raw" video output surface
     *
     */
    @Override
    public synchronized Decoder setSurface(@Nullable Surface surface) {
        // Setting the same surface again returns early, so it never triggers a reopen.
        if (getSurface() == surface) {
            return this;
        }

        super.setSurface(surface);

        // A non-null surface reopens with the stored mode; open starts a thread only when none is
        // running, so this takes effect after an earlier SURFACE-mode open returned for lack of a
        // surface, or after close.
        if ((surface!=null) && !DecodeMode.UNDEFINED.equals(getMode())) {
            open(getMode());
        }

        return this;
    }

    private final Runnable inputRunnable = new Runnable() {
        @Override
        public void run() {
            // Declared outside the format loop, so it is filled once from the first codec's
            // supported types and kept for every later session.
            String mimeType = null;
            LOG.info("CodecInput+ start polling raw data for MediaCodec");
            while (!Thread.currentThread().isInterrupted()) {
                // A null format ends the input thread; no codec is running at this point.
                VideoFormat fmt = readVideoFormat();
                if (fmt == null) {
                    LOG.warn("CodecInput break main loop, due to read format failed");
                    break;
                }

                videoFormat = fmt;
                LOG.info("CodecInput read video format:{}", fmt);

                try {
                    // Any failure to create the first codec is reported through onError and ends
                    // the thread.
                    codec = codecFactory.create();

                    MediaCodecInfo codecInfo = codec.getCodecInfo();
                    String mimeSupported[] = codecInfo.getSupportedTypes();
                    LOG.debug("supportedTypes.length={}", mimeSupported.length);
                    for (String type : mimeSupported) {
                        LOG.debug(" - <{}>", type);
                        // The first supported type wins; later types are only logged.
                        if (TextUtils.isEmpty(mimeType)) {
                            mimeType = type;
                        }
                    }

                } catch (IOException | IllegalArgumentException | NullPointerException e1) {
                    LOG.error("CodecInput break main loop, failed to create codec\n", e1);
                    onError(1, 1, e1.toString());
                    break;
                } catch (Exception e1) {
                    LOG.error("CodecInput break main loop, failed to create codec, unknown exception:\n", e1);
                    onError(1, 1, e1.toString());

                    break;
                }

                try {
                    LOG.debug("CodecInput Choose codec:{}", codec.getName());
                } catch (Exception ex) {
                    LOG.error("CodecInput MediaCodec getname error\n", ex);
                }

                // Capabilities are read only for logging, and any Throwable is caught so a failure
                // here never stops decoding.
                try {

                    MediaCodecInfo codecInfo = codec.getCodecInfo();

                    MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(mimeType);

                    MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();

                    // Dump codec capabilities
                    MediaCodecInfo.CodecProfileLevel[] profileLevel = codecCapabilities.profileLevels;

                    int maxW, maxH;
                    Range<Integer> widths = videoCapabilities.getSupportedWidths();
                    maxW = widths.getUpper();
                    // Heights are queried at the largest supported width, so maxW x maxH is a size
                    // the codec reports as valid.
                    Range<Integer> heights = videoCapabilities.getSupportedHeightsFor(maxW);
                    maxH = heights.getUpper();

                    LOG.debug("Codec capabilities 720P@{} 1080P@{} 4K@{} MAX {}x{}@{}"
                            , videoCapabilities.getSupportedFrameRatesFor(1280, 720).getUpper().intValue()
                            , videoCapabilities.getSupportedFrameRatesFor(1920, 1080).getUpper().intValue()
                            , videoCapabilities.getSupportedFrameRatesFor(3840, 2160).getUpper().intValue()
                            , maxW, maxH, videoCapabilities.getSupportedFrameRatesFor(maxW, maxH).getUpper().intValue()
                    );

                    Range<Integer> supportedFrameRates = videoCapabilities.getSupportedFrameRates();

                    StringBuilder capableInfo = new StringBuilder();
                    capableInfo.append(" name=<")
                            .append(codecInfo.getName()).append(">");
                    capableInfo.append(" width=<").append(videoCapabilities.getSupportedWidths()).append(">");
                    capableInfo.append(" heights=<").append(videoCapabilities.getSupportedHeights()).append(">");
                    capableInfo.append(" frameRates=<[")
                            .append(supportedFrameRates.getLower().intValue())
                            .append(", ").append(supportedFrameRates.getUpper().intValue()).append(">");
                    capableInfo.append(" alignment=<")
                            .append(videoCapabilities.getWidthAlignment())
                            .append("x").append(videoCapabilities.getHeightAlignment()).append(">");
                    capableInfo.append(" bitrate=<").append(videoCapabilities.getBitrateRange()).append(">");
                    if ((profileLevel != null) && (profileLevel.length != 0)) {

                        capableInfo.append(" profileLevels=<");
                        int maxProfileH264 = 0;
                        for (MediaCodecInfo.CodecProfileLevel item : profileLevel) {
                            capableInfo.append("[")
                                    .append("profile=")
                                    .append(item.profile).append(" ")
                                    .append("level=")
                                    .append(item.level).append("] ");
                            if (MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline == item.profile) {
                                maxProfileH264 = Math.max(maxProfileH264, item.level);
                            }
                        }
                        capableInfo.append(">");
                    }

                    LOG.debug("Codec info {}", capableInfo);

                } catch (Throwable th) {
                    LOG.warn("Failed to get codec capability\n", th);
                }

                Exception e = null;
                // The queue yields candidate MediaFormats for this MIME type and size; settings
                // applied below are meant to reach every candidate popped afterwards.
                FormatQueue formatQueue = FormatQueueFactory.create(mimeType, fmt.width, fmt.height);

                MediaFormat currentFormat = null;
                boolean configured = false;
                int apiLevel = Build.VERSION.SDK_INT;


                // The blank-buffer key is always set; KEY_LOW_LATENCY is set only on API level R
                // (30) or later.
                formatQueue.setInteger(MediaFormat.KEY_PUSH_BLANK_BUFFERS_ON_STOP, 1);
                if (apiLevel >= Build.VERSION_CODES.R) {
                    formatQueue.setInteger(MediaFormat.KEY_LOW_LATENCY, 1);
                }

                // Room for one 4:2:0 frame at 1.5 bytes per pixel; for 1920x1080, 1920*1080*3/2 =
                // 3,110,400 bytes.
                formatQueue.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, fmt.width * fmt.height * 3 / 2);

                // Candidates are tried in order; each failure releases the codec and sets it to
                // null, so the next pass creates a fresh one.
                while ((currentFormat = formatQueue.pop()) != null) {
                    // Null only after a failed candidate, because the first codec was created
                    // above.
                    if (codec == null) {
                        try {
                            codec = codecFactory.create();
                        } catch (IOException | IllegalArgumentException | NullPointerException ex) {
                            e = ex;
                            LOG.error("CodecInput break main loop, failed to re-create codec\n", e);
                            break;
                        } catch (Exception ex) {
                            e = ex;
                            LOG.error("CodecInput break main loop, failed to re-create codec, unknown exception:\n", e);
                            break;
                        }
                    }

                    try {
                        // Decoded frames go to the current surface when one is set; with a null
                        // surface the output stays in the codec's buffers.
                        codec.configure(currentFormat, getSurface(), null, 0);
                        LOG.debug("CodecInput Configure format:{}", currentFormat);

                        codec.start();
                        // Saved for the output thread, which reads its width and height when the
                        // output format changes.
                        inputFormat = codec.getInputFormat();
                        // e keeps the last failure for the onError call below; success clears it.
                        e = null;
                        configured = true;

                        break;
                    } catch (Exception ex) {
                        LOG.error("CodecInput Failed to configure fmt:{} and start the codec\n", currentFormat, ex);
                        try {
                            // stop may throw IllegalStateException when the codec never started;
                            // it is caught so release still runs.
                            codec.stop();
                        } catch (IllegalStateException stopEx) {
                            LOG.warn("CodecInput MediaCodec stop exception:\n", stopEx);
                        }
                        codec.release();
                        codec = null;
                        e = ex;
                    }
                }

                if (!configured) {
                    // Reached when every candidate failed or the codec could not be recreated; the
                    // message is the last exception's text, or null when the queue gave no
                    // candidate.
                    onError(1, 1, e!=null?e.toString():null);
                    break;
                }

                // Started only after codec.start, since the output loop immediately dequeues from
                // the codec field.
                outputThread = new Thread(outputRunnable);
                outputThread.setName("CodecOutput");
                outputThread.start();

                // Bounds how long an interrupt from close goes unnoticed while waiting for an
                // input buffer.
                long timeoutMicro = 1000000;
                // Limits tracing to the first six buffers: the check runs for count 0 to 5 before
                // each increment.
                long count = 0;

                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            int index = codec.dequeueInputBuffer(timeoutMicro);

                            // A negative index means no input buffer freed up within the timeout,
                            // so the loop retries.
                            if (index < 0) {
                                continue;
                            }

                            ByteBuffer inputBuffer = codec.getInputBuffer(index);

                            // readVideoBuffer fills the codec's input buffer and returns its
                            // flags, offset and size; null means there is no more data.
                            VideoBufferInfo info = readVideoBuffer(inputBuffer);

                            if (count <= 5 && null != info) {
                                count++;
                                LOG.trace("dequeueInput 0x{} count:{} index:{} flags:{} offset:{} size:{} pts:{} uptime:{}",
                                        Integer.toHexString(codec.hashCode()),
                                        count, index,
                                        info.flags, info.offset, info.size,
                                        info.pts, SystemClock.uptimeMillis() * 1000L
                                );
                            }

                            // An empty buffer with BUFFER_FLAG_END_OF_STREAM lets the output
                            // thread drain and leave on its EOS check.
                            if (null == info || (info.flags & Decoder.MASK_EXIT) > 0) {
                                LOG.info("CodecInput Buffer empty and quit");

                                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                break;
                            }

                            // A format change also ends the session with EOS; the outer loop then
                            // reads the new format and builds a new codec, and the data read on
                            // this call is not queued.
                            if ((info.flags & Decoder.MASK_FORMAT_CHANGED) > 0) {
                                LOG.info("CodecInput video stream format changed");

                                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                break;
                            }

                            int bufferFlag = 0;

                            // Input flagged Decoder.MASK_CODEC_CONFIG is queued with
                            // BUFFER_FLAG_CODEC_CONFIG, not as end of stream.
                            if ((info.flags & Decoder.MASK_CODEC_CONFIG) > 0) {
                                bufferFlag |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
                            }

                            // info.pts is only logged; every buffer is queued with presentation
                            // time 0.
                            codec.queueInputBuffer(index, info.offset, info.size, 0, bufferFlag);

                        } catch (Exception ex) {
                            LOG.warn("CodecInput Failed to handle input\n", ex);

                            break;
                        }
                    }
                } finally {
                    // The output thread is joined before stop and release, so it never calls a
                    // released codec.
                    closeOutput();

                    try {
                        codec.stop();
                    } catch (IllegalStateException e1) {
                        LOG.warn("CodecInput MediaCodec stop exception:\n", e1);
                    }

                    codec.release();
                    codec = null;
                }

                // Set when onError ran during this run, for example from the output thread;
                // otherwise the loop reads the next format.
                if (hasError) {
                    LOG.warn("CodecInput onDecode error, break from main loop");
                    break;
                }
            }

            LOG.info("CodecInput-");
        }
    };

    private final Runnable outputRunnable = new Runnable() {
        @Override
        public void run() {
            LOG.info("CodecOutput+");
            try {
                long timeoutMicro = 1000000;

                long count = 0;
                // One BufferInfo is reused and overwritten by each dequeue.
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                outputLoop:
                while (!Thread.currentThread().isInterrupted()) {

                    int index = codec.dequeueOutputBuffer(info, timeoutMicro);

                    if (index >= 0) {
                        if (count <= 5){
                            count++;

                            LOG.trace("dequeueOutput 0x{} count:{} index:{} flags:{} offset:{} size:{} pts:{} uptime:{}",
                                    Integer.toHexString(codec.hashCode()),
                                    count, index,
                                    info.flags, info.offset, info.size,
                                    info.presentationTimeUs, SystemClock.uptimeMillis() * 1000L
                            );
                        }

                        // The EOS buffer is released without rendering, and the loop ends so
                        // onOutputEnd runs.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                            LOG.info("CodecOutput EOS received, exit output loop");
                            codec.releaseOutputBuffer(index, false);
                            break;
                        }

                        ByteBuffer buffer = codec.getOutputBuffer(index);
                        // The listener gets the buffer before releaseOutputBuffer, after which the
                        // codec may reuse it.
                        onOutputBuffer(new VideoBufferInfo(info.flags, info.offset, info.size, info.presentationTimeUs), buffer);

                        final long nowNs = System.nanoTime();
                        boolean canUpdate = true;

                        // Example with a 33,333,333 ns interval: after a frame draws at time T, a
                        // frame at T+10 ms is dropped without changing lastDrawTime, and one at
                        // T+40 ms draws and becomes the new reference.
                        if (frameIntervalNs > 0) {
                            long diffNs = nowNs - lastDrawTime;
                            if (diffNs < frameIntervalNs) {
                                canUpdate = false;
                            } else {
                                lastDrawTime = nowNs;
                            }
                        }

                        if (count <= 5)
                            LOG.trace("0x{} {} count:{} pts:{} now:{} last:{}",
                                    codec.hashCode(),
                                    canUpdate?"DRAW":"DROP", count, info.presentationTimeUs, nowNs, lastDrawTime);

                        // Dropped frames are still released so the codec gets the buffer back;
                        // true renders to the configured surface.
                        codec.releaseOutputBuffer(index, canUpdate);
                    } else {

                        switch (index) {
                            // Output buffers are fetched per index with getOutputBuffer, so this
                            // notice needs no action.
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                LOG.trace("INFO_OUTPUT_BUFFERS_CHANGED");
                                break;
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                try {
                                    // The reported size comes from the input format's width and
                                    // height; the output crop is only compared and logged.
                                    Point cropSize = getFormatSize(inputFormat);
                                    LOG.trace("INFO_OUTPUT_FORMAT_CHANGED, input fmt:{}, crop size:{}",
                                            inputFormat
                                            , cropSize
                                    );
                                    MediaFormat format = codec.getOutputFormat();
                                    Point cropSizeOutput = getCropSize(format);
                                    LOG.trace("INFO_OUTPUT_FORMAT_CHANGED, output fmt:{}, crop size:{}",
                                            format
                                            , cropSizeOutput
                                    );

                                    if (!cropSizeOutput.equals(cropSize))
                                    {
                                        // Example: input 1280x720 against an output crop of
                                        // 640x360 gives wRatio 2.0 and hRatio 2.0.
                                        float wRatio = ((float)cropSize.x / (float)cropSizeOutput.x);
                                        float hRatio = ((float)cropSize.y / (float)cropSizeOutput.y);
                                        LOG.warn("INFO_OUTPUT_FORMAT_CHANGED, input size:{}, output size:{}, wRatio:{}, hRatio:{}",
                                                cropSize
                                                , cropSizeOutput
                                                , wRatio
                                                , hRatio
                                        );
                                    }
                                    onOutputFormat(new VideoFormat(cropSize.x, cropSize.y, videoFormat.rotate, videoFormat.codec));
                                } catch (IllegalStateException e) {
                                    LOG.warn("CodecOutput Failed to get output format\n", e);
                                }

                                break;
                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                //no output available, do nothing
                                break;
                            // Any other negative index ends the loop, and onOutputEnd still runs.
                            default:
                                LOG.error("CodecOutput Unexpected index:{}", index);
                                break outputLoop;
                        }
                    }

                } //end of while loop
            } catch (IllegalStateException | IllegalArgumentException ex) {
                LOG.error("CodecOutput runnable Failed to handle output, exception:\n", ex);
                // After an interrupt from closeOutput the exception is only logged, so a shutdown
                // is not reported as a decode error.
                if (!Thread.currentThread().isInterrupted()) {
                    onError(1, 4, ex.toString());
                }
            } catch (Exception ex) {
                LOG.error("CodecOutput runnable Failed to handle output, Unexpected exception:\n", ex);
            }

            // Runs after every way out of the loop, including EOS and exceptions.
            onOutputEnd();
            LOG.info("CodecOutput-");
        }
    };

    @NonNull
    private static Point getCropSize(@NonNull MediaFormat format) {
        int w = format.getInteger(MediaFormat.KEY_WIDTH);
        int h = format.getInteger(MediaFormat.KEY_HEIGHT);

        if (format.containsKey("crop-left") && format.containsKey("crop-right")) {
            w = format.getInteger("crop-right") + 1 - format.getInteger("crop-left");
        }
        if (format.containsKey("crop-top") && format.containsKey("crop-bottom")) {
            h = format.getInteger("crop-bottom") + 1 - format.getInteger("crop-top");
        }

        return new Point(w, h);
    }

    @NonNull
    private static Point getFormatSize(@NonNull MediaFormat format) {
        int w = format.getInteger(MediaFormat.KEY_WIDTH);
        int h = format.getInteger(MediaFormat.KEY_HEIGHT);
        return new Point(w, h);
    }
}
