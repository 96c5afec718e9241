/*
 * Wraps an Android MediaCodec video encoder that takes frames through an input Surface and hands
 * encoded output to listeners. start creates the codec through the codec provider, sizes bitrate,
 * profile level and frame rate from the codec's reported capabilities, configures it and launches
 * OutputThread, which drains output buffers into an EncoderCallback until end of stream or a stop
 * request. stop signals end of input, joins that thread and only then releases the surface and
 * codec, so the two must run in that order. The quality, bitrate, key-frame and suspend setters
 * adjust a running codec through parameter bundles, and the nested callback classes forward, dump
 * to files, or copy encoded buffers into byte arrays.
 */
package com.galsario.media.video;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Range;
import android.util.SparseIntArray;
import android.view.Surface;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.Alignments;

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoEncoder {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    /**
     * Shared factory whose create returns a fresh VideoEncoder built with the default estimator,
     * profile source and codec provider.
     */
    public static final EncoderFactory FACTORY = new EncoderFactory() {
        @Override
        public VideoEncoder create() {
            return new VideoEncoder();
        }
    };

    /**
     * Lets callers supply encoders through a factory, so they can substitute their own creation
     * step.
     */
    public static interface EncoderFactory {
        VideoEncoder create();
    }

    /**
     * Chosen level adjusts the estimated bitrate in computeBitrate: HIGH doubles it, LOW halves
     * it, and MEDIUM keeps it but caps it at maxBitrate once that is known.
     */
    public static enum Quality {
        HIGH,
        MEDIUM,
        LOW,
    }

    /**
     * The provider creates the MediaCodec in start and the temporary codecs in the capability
     * queries; the profile source supplies the profile and level requested at configure time.
     */
    private CodecFactory     codecProvider;
    private StringUtils      profileSource;
    /**
     * Always holds a wrapper built by setBitrateEstimator, so every estimate passes through
     * computeBitrate and reflects the current quality.
     */
    private BitrateEstimator bitrateEstimator;

    private Quality quality        = Quality.HIGH;
    /**
     * Passed unchanged to VideoFormatStep when start builds the media format.
     */
    private int     iFrameInterval = 10;

    /**
     * Created by the codec during configure; given to the SurfaceListener and released in stop.
     */
    private Surface    inputSurface;
    private MediaCodec codec;
    /**
     * Upper bound of the codec's bitrate range, read in start; stays 0 until then, in which case
     * no cap applies.
     */
    private int        maxBitrate   = 0;
    /**
     * While true, the output thread builds a codec-config buffer from csd-0/1/2 before the next
     * key frame; it starts true and requestKeyFrame sets it again.
     */
    private boolean    configPending = true;


    private EncoderCallback     frameCallback;
    private SurfaceListener     surfaceListener;
    /**
     * Called directly from OutputThread for every dequeue status and format change; it is not
     * registered with the codec itself.
     */
    private MediaCodec.Callback codecCallback;

    private OutputThread outputThread;
    /**
     * Shared by stop and OutputThread: stop sets it to end the drain loop, and the thread sets it
     * on an END_OF_STREAM buffer.
     */
    private boolean      stopRequested;

    /**
     * Installs the default collaborators; the estimator goes through setBitrateEstimator so it is
     * wrapped with the quality rule.
     */
    public VideoEncoder() {
        logger.trace("{}", hashCode());
        setBitrateEstimator(new DefaultBitrateEstimator());
        setProfileSource(new DefaultProfileSource());
        setCodecProvider(CodecFactory.DEFAULT);
    }

    /**
     * Formats size bytes from the absolute index offset as space-separated hex, so the buffer
     * position is not moved; for bytes 0x00 and 0x1F it returns "00 1F".
     */
    private String hexDump(ByteBuffer buf, int offset, int size) {
        buf.mark();
        StringBuilder sb = new StringBuilder();
        final int     end = offset + size;
        for (int i = offset; i < end; i++) {
            String x = String.format(Locale.US, "%02X ", buf.get(i));
            sb.append(x);
        }
        buf.reset();
        return sb.toString().trim();
    }

    /**
     * For example, an estimate of 2000000 becomes 4000000 on HIGH, 1000000 on LOW, and on MEDIUM
     * with maxBitrate 1500000 becomes 1500000.
     */
    private int computeBitrate(BitrateEstimator estimator, int width, int height, int frameRate) {
        int bitrate = estimator.estimate(width, height, frameRate);
        if (quality == Quality.HIGH) {
            bitrate = bitrate * 2;
        } else if (quality == Quality.LOW) {
            bitrate = bitrate / 2;
        } else {
            if (maxBitrate > 0) {
                bitrate = Math.min(bitrate, maxBitrate);
            }
        }
        return bitrate;
    }

    /**
     * Creates and configures the codec, publishes its input surface and starts the output thread;
     * a codec creation failure is rethrown as RuntimeException, while capability lookup failures
     * are only logged.
     */
    public synchronized VideoEncoder start(int width, int height, int frameRate) {
        logger.trace("+ {} width:{} height:{} frameRate:{}", hashCode(), width, height, frameRate);

        try {
            codec = codecProvider.create();
            logger.info("Create codec {}", codec.getName());
        } catch (Exception e) {
            throw new RuntimeException("Failed to create codec\n", e);
        }

        // Goes through the wrapped estimator, so the quality adjustment is already applied here.
        int bitrateByModel = bitrateEstimator.estimate(width, height, frameRate);
        int codecProfile   = profileSource.getProfile();
        int codecLevel     = profileSource.getLevel(width, height, frameRate);

        // Takes the first supported type the codec reports; if the codec lists none, the empty
        // string reaches getCapabilitiesForType and any failure from that is caught below.
        String mimeType = "";
        try {
            MediaCodecInfo codecInfo = codec.getCodecInfo();
            {
                final String[] supportedTypes = codecInfo.getSupportedTypes();
                if (supportedTypes != null) {
                    logger.debug("supportedTypes.length={}", supportedTypes.length);
                    for (String type : supportedTypes) {
                        logger.debug(" - <{}>", type);
                        if (TextUtils.isEmpty(mimeType)) {
                            mimeType = type;
                        }
                    }
                }

            }
            MediaCodecInfo.CodecCapabilities capabilitiesForType = codecInfo.getCapabilitiesForType(mimeType);
            {
                final int[] colorFormats = capabilitiesForType.colorFormats;
                if (colorFormats != null) {
                    logger.debug("colorFormats.length={}", colorFormats.length);
                    for (int format : capabilitiesForType.colorFormats) {
                        logger.debug(" - [0x{}]", Integer.toHexString(format));
                    }
                }
            }
            // Highest level the codec lists for the requested profile; stays 0 when no listed
            // entry matches that profile.
            int codecLevelMax = 0;
            {
                final MediaCodecInfo.CodecProfileLevel[] profileLevels = capabilitiesForType.profileLevels;
                if (profileLevels != null) {
                    logger.debug("profileLevels.length={}", profileLevels.length);
                    for (MediaCodecInfo.CodecProfileLevel level : profileLevels) {
                        logger.debug(" - [profile=0x{} level=0x{}]",
                                Integer.toHexString(level.profile),
                                Integer.toHexString(level.level));

                        if (codecProfile == level.profile) {
                            codecLevelMax = Math.max(codecLevelMax, level.level);
                        }
                    }
                }
            }
            // Caps the requested level to what the codec supports: a requested level above
            // codecLevelMax is lowered to it, and with no match the requested level is kept.
            if (codecLevelMax > 0) {
                codecLevel = Math.min(codecLevel, codecLevelMax);
            }
            logger.debug("codecProfile=0x{}", Integer.toHexString(codecProfile));
            logger.debug("codecLevel=0x{}", Integer.toHexString(codecLevel));

            MediaCodecInfo.VideoCapabilities videoCapabilities = capabilitiesForType.getVideoCapabilities();
            if (videoCapabilities != null) {
                logger.debug("supportedWidths=<{}>", videoCapabilities.getSupportedWidths());
                logger.debug("supportedHeights=<{}>", videoCapabilities.getSupportedHeights());

                Range<Double> supportedFrameRates = videoCapabilities.getSupportedFrameRatesFor(width, height);
                logger.debug("supportedFrameRates=<[{},{}]>",
                        String.format(Locale.US, "%.02f", supportedFrameRates.getLower()),
                        String.format(Locale.US, "%.02f", supportedFrameRates.getUpper()));
                // A non-positive rate defaults to 30 and is then clamped to the supported range
                // for this size; with a range of 1.0 to 60.0, a request of 120 becomes 60 and 0
                // becomes 30.
                frameRate = frameRate > 0 ? frameRate : 30;
                frameRate = Math.max(frameRate, supportedFrameRates.getLower().intValue());
                frameRate = Math.min(frameRate, supportedFrameRates.getUpper().intValue());

                logger.debug("alignment=<{}x{}>",
                        videoCapabilities.getWidthAlignment(),
                        videoCapabilities.getHeightAlignment());

                logger.debug("bitrateRange=<{}>", videoCapabilities.getBitrateRange());
                // Also stored in the field so later MEDIUM estimates from setQuality are capped by
                // the same bound.
                maxBitrate = videoCapabilities.getBitrateRange().getUpper();
                if (maxBitrate > 0) {
                    bitrateByModel = Math.min(bitrateByModel, maxBitrate);
                }
            }


        } catch (Throwable e) {
            // Any failure in the capability block leaves mimeType, frameRate, codecLevel and
            // bitrateByModel at whatever values they had reached, and start goes on to configure.
            logger.warn("Failed to get codec capability\n", e);
        }

        // The base video format comes first; each later step receives formatChain.size() as it is
        // added, which is its own position in the chain.
        final FormatChain<MediaFormat> formatChain = new FormatChain<>();
        formatChain.add(new VideoFormatStep(mimeType,
                width,
                height,
                frameRate,
                bitrateByModel,
                iFrameInterval));

        final int sdkInt = Build.VERSION.SDK_INT;
        formatChain.add(new OptionStep(formatChain.size(), 1));
        // The profile and level step is added only from API 23 on; on older versions the format
        // carries no profile or level from this chain.
        if (sdkInt >= Build.VERSION_CODES.M) {
            formatChain.add(new ProfileLevelStep(formatChain.size(), codecProfile, codecLevel));
        }

        // Configurer returns true once configure, createInputSurface and start all succeed, and
        // false on the listed exceptions, which are logged with the format that was tried.
        final MediaFormat mf = formatChain.apply(new FormatChain.Configurer<MediaFormat>() {
            @Override
            public boolean configure(MediaFormat mediaFormat) {
                try {
                    codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    inputSurface = codec.createInputSurface();
                    codec.start();
                    return true;
                } catch (IllegalArgumentException | IllegalStateException | MediaCodec.CryptoException e) {
                    logger.warn("Failed to configure MediaCodec fmt:" + mediaFormat + "\n", e);
                    return false;
                } catch (NullPointerException e) {
                    logger.warn("Failed to start MediaCodec\n", e);
                    return false;
                }
            }
        }, true);

        logger.debug("Configure media format:{}", mf);
        logger.debug("Create input surface:{}", inputSurface);
        {
            // Listener is told only when a surface was actually created; a failed configure leaves
            // inputSurface null and no notification is sent.
            if (surfaceListener != null && inputSurface != null) {
                surfaceListener.onSurfaceReady(inputSurface);
            }
        }
        // Cleared before the thread starts so a stop from a previous run does not end the new loop
        // at once.
        stopRequested = false;
        outputThread = new OutputThread();
        outputThread.setName("Codec");
        outputThread.start();

        logger.trace("-");
        return this;
    }

    /**
     * Drains the codec's output until stopRequested is set, by stop or by an END_OF_STREAM buffer,
     * or until a codec call fails; onEnd is sent after the loop ends.
     */
    private class OutputThread extends Thread {
        private static final int  ZERO         = 0;
        private              long frameCounter = 0;

        @Override
        public void run() {
            logger.debug("+");
            int                    status;
            MediaCodec.BufferInfo  bufferInfo = new MediaCodec.BufferInfo();
            ByteBuffer             byteBuffer;

            while (!stopRequested) {
                try {
                    // One-second timeout means stopRequested is rechecked at least once a second
                    // even when no output arrives.
                    status = codec.dequeueOutputBuffer(bufferInfo, 1_000_000); // 1 sec
                } catch (Exception e) {
                    logger.warn("dequeueOutputBuffer failure\n", e);
                    break;
                }

                // Raw callback sees every status, including INFO_TRY_AGAIN_LATER and other
                // negative values, before they are handled below.
                if (codecCallback != null)
                    codecCallback.onOutputBufferAvailable(codec, status, bufferInfo);

                if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    continue;
                } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Logs the codec-specific data from the new format and reports its width and
                    // height through onSize.
                    try {
                        MediaFormat outputFormat = codec.getOutputFormat();
                        logger.debug("INFO_OUTPUT_FORMAT_CHANGED {}", outputFormat);

                        ByteBuffer spsBb = outputFormat.getByteBuffer("csd-0");
                        ByteBuffer ppsBb = outputFormat.getByteBuffer("csd-1");
                        ByteBuffer excBb = outputFormat.getByteBuffer("csd-2");

                        if (spsBb != null)
                            logger.debug("csd-0:<{}>", hexDump(spsBb, 0, spsBb.remaining()));
                        if (ppsBb != null)
                            logger.debug("csd-1:<{}>", hexDump(ppsBb, 0, ppsBb.remaining()));
                        if (excBb != null)
                            logger.debug("csd-2:<{}>", hexDump(excBb, 0, excBb.remaining()));

                        if (frameCallback != null) {
                            frameCallback.onSize(outputFormat.getInteger(MediaFormat.KEY_WIDTH),
                                    outputFormat.getInteger(MediaFormat.KEY_HEIGHT));
                        }

                    } catch (IllegalStateException e) {
                        logger.warn("Failed to get output format\n", e);
                    }
                    if (codecCallback != null)
                        codecCallback.onOutputFormatChanged(codec, codec.getOutputFormat());
                    continue;
                } else if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Ignored because each buffer is fetched by index through getOutputBuffer
                    // below.
                    logger.debug("INFO_OUTPUT_BUFFERS_CHANGED");
                    continue;
                } else if (status < 0) {
                    // Any other negative status ends the thread with an AssertionError instead of
                    // being skipped.
                    throw new AssertionError("Unexpected result:" + status);
                }


                try {
                    byteBuffer = codec.getOutputBuffer(status);
                } catch (Exception e) {
                    logger.warn("getOutputBuffer failure\n", e);
                    break;
                }

                // Narrows the buffer to the valid payload so callbacks see exactly bufferInfo.size
                // bytes starting at bufferInfo.offset.
                byteBuffer.position(bufferInfo.offset);
                byteBuffer.limit(bufferInfo.offset + bufferInfo.size);

                final boolean keyFrame;
                // End of stream ends the loop after this buffer is released; its payload is not
                // passed to onFrame.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                    logger.info("Got END_OF_STREAM 0x{}", Integer.toHexString(bufferInfo.flags));
                    stopRequested = true;
                } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) > 0) {
                    logger.info("Got CODEC_CONFIG 0x{}", Integer.toHexString(bufferInfo.flags));
                    logger.debug("<{}>", hexDump(byteBuffer, bufferInfo.offset, bufferInfo.size));
                    // configPending is cleared only when a frame callback received the config, so
                    // without one the key-frame path would still build it later.
                    if (frameCallback != null) {
                        frameCallback.onConfig(byteBuffer);
                        configPending = false;
                    }
                } else {
                    frameCounter = frameCounter < 0 ? frameCounter + 1 : frameCounter;
                    keyFrame = ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) > 0);
                    if (keyFrame) {
                        logger.info("Got KEY_FRAME 0x{}", Integer.toHexString(bufferInfo.flags));
                    }
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) > 0) {
                        logger.info("Got PARTIAL_FRAME 0x{}", Integer.toHexString(bufferInfo.flags));
                    }
                    if (frameCounter < 0) {
                        logger.debug("<{}>", hexDump(byteBuffer, bufferInfo.offset, Math.min(bufferInfo.size, 64)));
                    }

                    if (frameCallback != null) {
                        // First key frame while config is pending is preceded by a config buffer
                        // assembled from csd-0, csd-1 and csd-2 of the current output format.
                        if (keyFrame && configPending) {
                            // Generate codec config when receive a key frame
                            try {
                                MediaFormat outputFormat = codec.getOutputFormat();
                                ByteBuffer spsBb = outputFormat.getByteBuffer("csd-0");
                                ByteBuffer ppsBb = outputFormat.getByteBuffer("csd-1");
                                ByteBuffer excBb = outputFormat.getByteBuffer("csd-2");

                                if (spsBb != null)
                                    logger.debug("csd-0:<{}>", hexDump(spsBb, 0, spsBb.remaining()));
                                if (ppsBb != null)
                                    logger.debug("csd-1:<{}>", hexDump(ppsBb, 0, ppsBb.remaining()));
                                if (excBb != null)
                                    logger.debug("csd-2:<{}>", hexDump(excBb, 0, excBb.remaining()));

                                // Concatenates whichever csd buffers exist, for example a 20-byte
                                // csd-0 and an 8-byte csd-1 give a 28-byte buffer with csd-0
                                // first; with none present no config is sent.
                                int csdSize = 0;
                                csdSize += (spsBb != null) ? spsBb.remaining() : 0;
                                csdSize += (ppsBb != null) ? ppsBb.remaining() : 0;
                                csdSize += (excBb != null) ? excBb.remaining() : 0;

                                if (csdSize > 0) {
                                    final ByteBuffer csdBb = ByteBuffer.allocateDirect(csdSize);
                                    if (spsBb != null)
                                        csdBb.put(spsBb);
                                    if (ppsBb != null)
                                        csdBb.put(ppsBb);
                                    if (excBb != null)
                                        csdBb.put(excBb);

                                    // Puts must be followed by rewind so onConfig and the hex dump
                                    // read from the first byte.
                                    csdBb.rewind();

                                    logger.info("Gen CODEC_CONFIG");
                                    logger.debug("<{}>", hexDump(csdBb, 0, csdBb.remaining()));

                                    frameCallback.onConfig(csdBb);
                                }

                            } catch (IllegalStateException e) {
                                logger.warn("Failed to get output format\n", e);
                            }
                            // Cleared even when the output format could not be read, so a failure
                            // here is not retried on later key frames.
                            configPending = false;
                        }
                        // Buffer still has its position and limit set to the payload; keyFrame
                        // reflects the codec's KEY_FRAME flag.
                        frameCallback.onFrame(byteBuffer, bufferInfo.presentationTimeUs, keyFrame);
                    }

                }

                byteBuffer.rewind();

                try {
                    // Returns the buffer to the codec without rendering; a failure here ends the
                    // loop.
                    codec.releaseOutputBuffer(status, false);
                } catch (Exception e) {
                    logger.warn("releaseOutputBuffer failure\n", e);
                    break;
                }

            } // end of while loop

            // Runs whether the loop ended by request, end of stream or a failed codec call.
            if (frameCallback != null) {
                frameCallback.onEnd();
            }

            logger.debug("-");
        }

    }

    /**
     * Tears down in dependency order: surface listener, end-of-input signal, thread join, surface
     * release, then codec stop and release.
     */
    public synchronized VideoEncoder stop() {
        logger.trace("+ {}", hashCode());

        // Before start has created a codec there is nothing to tear down.
        if (codec == null) {
            logger.trace("- not configure yet");
            return this;
        }

        // Null surface tells the listener the previous surface must no longer be drawn to.
        if (surfaceListener != null) {
            surfaceListener.onSurfaceReady(null);
        }

        stopRequested = true;
        if (outputThread != null) {
            try {
                // Signals end of input so the codec emits an END_OF_STREAM buffer; stopRequested
                // also ends the loop within the one-second poll if that never arrives.
                codec.signalEndOfInputStream();
            } catch (IllegalStateException e) {
                logger.warn("MediaCodec not in executing state\n", e);
            }
            try {
                // Joining before codec.stop keeps the output thread from touching a stopped or
                // released codec; an interrupt is recorded again on the current thread.
                outputThread.join();
            } catch (InterruptedException e) {
                logger.warn("Failed to join thread\n", e);
                Thread.currentThread().interrupt();
            }
            outputThread = null;
        }


        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }

        try {
            logger.debug("Release codec {}", codec);
            // codec is set to null only if both stop and release succeed.
            codec.stop();
            codec.release();
            codec = null;
        } catch (IllegalStateException e) {
            logger.warn("Failed to stop and release codec\n", e);
        }

        logger.trace("-");
        return this;
    }

    /**
     * Creates a temporary codec just to read its width and height alignment, releasing it in all
     * cases; returns null if any step fails.
     */
    @Nullable
    public Point getAlignment(@Nullable String mimeType) {
        logger.trace("mimeType=<{}>", mimeType);
        Point alignment = null;
        MediaCodec              mediaCodec = null;
        try {
            mediaCodec = codecProvider.create();
            MediaCodecInfo          codecInfo  = mediaCodec.getCodecInfo();
            MediaCodecInfo.CodecCapabilities capabilitiesForType;
            if (mimeType != null) {
                capabilitiesForType = codecInfo.getCapabilitiesForType(mimeType);
            } else {
                // Null mimeType means the codec's first supported type; with none listed, null is
                // passed on and the resulting failure is caught below.
                if (codecInfo.getSupportedTypes().length > 0) {
                    mimeType = codecInfo.getSupportedTypes()[0];
                    logger.trace("mimeType=<{}>", mimeType);
                }
                capabilitiesForType = codecInfo.getCapabilitiesForType(mimeType);
            }
            MediaCodecInfo.VideoCapabilities videoCapabilities = capabilitiesForType.getVideoCapabilities();
            logger.info("VideoCapabilities alignment:{}x{}", videoCapabilities.getWidthAlignment(),
                    videoCapabilities.getHeightAlignment());
            alignment = new Point(videoCapabilities.getWidthAlignment(), videoCapabilities.getHeightAlignment());
        } catch (Exception e) {
            logger.warn("Failed to query codec alignment - {}", e.getMessage());
        } finally {
            if (mediaCodec != null) {
                mediaCodec.release();
            }
        }
        return alignment;
    }

    /**
     * Returns pairs of width and largest supported height gathered from the codec's capabilities,
     * or null if the query fails; the temporary codec is always released.
     */
    @Nullable
    public List<Point> getSupportedSizes(@Nullable String mimeType) {
        logger.trace("mimeType=<{}>", mimeType);
        List<Point> sizes = null;
        MediaCodec          mediaCodec = null;
        try {
            mediaCodec = codecProvider.create();
            MediaCodecInfo      codecInfo  = mediaCodec.getCodecInfo();
            if (mimeType == null) {
                if (codecInfo.getSupportedTypes().length > 0) {
                    mimeType = codecInfo.getSupportedTypes()[0];
                    logger.trace("mimeType=<{}>", mimeType);
                }
            }
            MediaCodecInfo.CodecCapabilities capabilitiesForType = codecInfo.getCapabilitiesForType(mimeType);
            MediaCodecInfo.VideoCapabilities videoCapabilities   = capabilitiesForType.getVideoCapabilities();

            Range<Integer> widths  = videoCapabilities.getSupportedWidths();
            Range<Integer> heights = videoCapabilities.getSupportedHeights();
            logger.info("VideoCapabilities min:{}x{} max:{}x{}", widths.getLower(), heights.getLower(),
                    widths.getUpper(), heights.getUpper());

            // Maps width to the largest height seen for it; get returns 0 for an absent key, so
            // the first value stored for a width always wins over nothing.
            final SparseIntArray lookup = new SparseIntArray();
            // Steps through heights by the height alignment and records, for each, the widest
            // width it supports; for instance if height 1080 allows widths up to 1920, entry 1920
            // becomes 1080 unless it already holds more.
            for (int height = heights.getLower(); height < heights.getUpper(); height += videoCapabilities.getHeightAlignment()) {
                int h = Alignments.align(height, videoCapabilities.getHeightAlignment());
                try {
                    Range<Integer> wr = videoCapabilities.getSupportedWidthsFor(h);
                    // Sizes the codec rejects throw IllegalArgumentException, which is logged and
                    // that step skipped.
                    if (lookup.get(wr.getUpper()) < h) {
                        lookup.put(wr.getUpper(), h);
                    }
                } catch (IllegalArgumentException e) {
                    logger.warn("Failed to parse video capabilities - {}", e.getMessage());
                }
            }
            // Second pass, by width alignment, records the tallest height each aligned width
            // supports, raising existing entries where larger.
            for (int width = widths.getLower(); width < widths.getUpper(); width += videoCapabilities.getWidthAlignment()) {
                int w = Alignments.align(width, videoCapabilities.getWidthAlignment());
                try {
                    android.util.Range<Integer> hr = videoCapabilities.getSupportedHeightsFor(w);
                    if (lookup.get(w) < hr.getUpper()) {
                        lookup.put(w, hr.getUpper());
                    }
                } catch (IllegalArgumentException e) {
                    logger.warn("Failed to parse video capabilities - {}", e.getMessage());
                }
            }

            // SparseIntArray keeps its keys in ascending order, so the returned list is sorted by
            // width.
            sizes = new ArrayList<>();
            for (int i = 0; i < lookup.size(); i++) {
                int w = lookup.keyAt(i);
                int h = lookup.get(w);
                sizes.add(new Point(w, h));
            }

        } catch (Exception e) {
            logger.warn("Failed to query codec alignment - {}", e.getMessage());
        } finally {
            if (mediaCodec != null) {
                mediaCodec.release();
            }
        }
        return sizes;
    }

    /**
     * Changes the bitrate of a running codec; before start or after stop it has no effect, and
     * start uses the estimator instead.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public VideoEncoder setBitrate(int bitRate) {
        logger.trace("bitRate={}", bitRate);
        if (codec != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitRate);
            codec.setParameters(bundle);
        }
        return this;
    }

    /**
     * Wraps the given estimator so each estimate is adjusted by computeBitrate using the quality
     * in effect at call time.
     */
    public VideoEncoder setBitrateEstimator(final BitrateEstimator estimator) {
        this.bitrateEstimator = new BitrateEstimator() {
            @Override
            public int estimate(int width, int height, int frameRate) {
                return computeBitrate(estimator, width, height, frameRate);
            }
        };
        return this;
    }

    /**
     * Callback is invoked synchronously on the output thread.
     */
    public VideoEncoder setCodecCallback(MediaCodec.Callback codecCallback) {
        this.codecCallback = codecCallback;
        return this;
    }

    public VideoEncoder setCodecProvider(CodecFactory codecProvider) {
        this.codecProvider = codecProvider;
        return this;
    }

    public VideoEncoder setIFrameInterval(int iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
        return this;
    }

    public VideoEncoder setFrameCallback(EncoderCallback frameCallback) {
        this.frameCallback = frameCallback;
        return this;
    }

    public VideoEncoder setProfileSource(StringUtils profileSource) {
        this.profileSource = profileSource;
        return this;
    }

    /**
     * Stores the quality and, while a codec is running, re-estimates the bitrate from the current
     * output width, height and frame rate and applies it through setBitrate.
     */
    public VideoEncoder setQuality(Quality quality) {
        logger.trace("quality={}", quality);
        this.quality = quality;

        if (bitrateEstimator != null && codec != null) {
            try {
                MediaFormat outputFormat = codec.getOutputFormat();
                int width = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
                int height = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                int frameRate = outputFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                setBitrate(bitrateEstimator.estimate(width, height, frameRate));
            } catch (Exception e) {
                logger.warn("Failed to update bitrate - {}", e.getMessage());
            }
        }

        return this;
    }

    /**
     * Asks a running codec for a sync frame and marks config as pending, so the output thread
     * sends codec config before that key frame.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public VideoEncoder requestKeyFrame() {
        logger.debug("Request key frame");
        if (codec != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            codec.setParameters(bundle);
        }
        configPending = true;
        return this;
    }

    public VideoEncoder setSurfaceListener(SurfaceListener interceptor) {
        this.surfaceListener = interceptor;
        return this;
    }

    /**
     * Passes 1 to suspend or 0 to resume input to a running codec; with no codec the call does
     * nothing.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public VideoEncoder setSuspended(boolean suspend) {
        logger.trace("suspend={}", suspend);
        if (codec != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(MediaCodec.PARAMETER_KEY_SUSPEND, suspend ? 1 : 0);
            codec.setParameters(bundle);
        }
        return this;
    }

    /**
     * Receives the input surface after start and null at the beginning of stop.
     */
    public interface SurfaceListener {
        void onSurfaceReady(Surface surface);
    }

    /**
     * Called from the output thread: onSize on format change, onConfig for codec config, onFrame
     * per encoded frame and onEnd once the loop ends.
     */
    public interface EncoderCallback {
        void onEnd();

        void onSize(int width, int height);

        void onConfig(ByteBuffer bb);

        void onFrame(ByteBuffer bb, long presentationTimeUs, boolean isKeyFrame);
    }

    /**
     * Passes each call to the wrapped callback; a null delegate makes every method a no-op.
     */
    @SuppressWarnings("unused")
    public static class ForwardingCallback implements EncoderCallback {
        private final EncoderCallback delegate;

        public ForwardingCallback(EncoderCallback callback) {
            this.delegate = callback;
        }

        @Override
        public void onEnd() {
            if (delegate != null) {
                delegate.onEnd();
            }
        }

        @Override
        public void onSize(int width, int height) {
            if (delegate != null) {
                delegate.onSize(width, height);
            }
        }

        @Override
        public void onConfig(ByteBuffer bb) {
            if (delegate != null) {
                delegate.onConfig(bb);
            }
        }

        @Override
        public void onFrame(ByteBuffer bb, long presentationTimeUs, boolean isKeyFrame) {
            if (delegate != null) {
                delegate.onFrame(bb, presentationTimeUs, isKeyFrame);
            }
        }
    }

    /**
     * Appends each config and frame payload to a raw file and writes a 12-byte index record per
     * payload (int length, long timestamp) to a second file, then forwards the call.
     */
    @SuppressWarnings("unused")
    public static class FileDumpCallback extends ForwardingCallback {

        private FileOutputStream videoFile;
        private DataOutputStream indexStream;
        private byte[]           buffer;
        private int              length;

        public FileDumpCallback(EncoderCallback callback, Context context) {
            super(callback);
            // Both files share a seconds-based timestamp in their names so a dump pair can be
            // matched.
            long ts = System.currentTimeMillis()/1000;
            File path = context.getExternalFilesDir(null);
            File h264File = new File(path, "encoder_dump_" + ts + ".h264");
            File indexFile = new File(path, "encoder_dump_" + ts + ".index");
            logger.info("index:<{}>", indexFile);
            logger.info("h264:<{}>", h264File);
            // If opening fails, the stream fields left null just skip writing; forwarding to the
            // delegate still happens.
            try {
                videoFile = new FileOutputStream(h264File);
                indexStream = new DataOutputStream(new FileOutputStream(indexFile));
            } catch (Exception e) {
                logger.warn("Failed to open file - {}", e.getMessage());
            }
        }

        /**
         * Closes the index stream, then the video file, and still forwards onEnd if closing fails.
         */
        @Override
        public void onEnd() {
            try {
                if (indexStream != null)
                    indexStream.close();
                if (videoFile != null)
                    videoFile.close();
            } catch (Exception e) {
                logger.warn("Failed to close file - {}", e.getMessage());
            }
            super.onEnd();
        }

        @Override
        public void onConfig(ByteBuffer bb) {
            try {
                // Scratch array only grows, so it is reused across calls and reallocated only for
                // a larger payload.
                length = bb.remaining();
                if (buffer == null || buffer.length < length) {
                    buffer = new byte[length];
                }
                // Mark and reset restore the buffer's position so the delegate receives the same
                // bytes.
                bb.mark();
                bb.get(buffer, 0, length);
                bb.reset();
                if (indexStream != null) {
                    indexStream.writeInt(length);
                    // Config records use timestamp 0, which separates them from frame records in
                    // the index.
                    indexStream.writeLong(0);
                }
                if (videoFile != null) {
                    videoFile.write(buffer, 0, length);
                }
            } catch (Exception e) {
                logger.warn("Failed to write file - {}", e.getMessage());
            }
            super.onConfig(bb);
        }

        @Override
        public void onFrame(ByteBuffer bb, long presentationTimeUs, boolean isKeyFrame) {
            try {
                length = bb.remaining();
                if (buffer == null || buffer.length < length) {
                    buffer = new byte[length];
                }
                bb.mark();
                bb.get(buffer, 0, length);
                bb.reset();
                if (indexStream != null) {
                    // Frame records store the payload length followed by its presentation time in
                    // microseconds.
                    indexStream.writeInt(length);
                    indexStream.writeLong(presentationTimeUs);
                }
                if (videoFile != null) {
                    videoFile.write(buffer, 0, length);
                }
            } catch (Exception e) {
                logger.warn("Failed to write file - {}", e.getMessage());
            }
            super.onFrame(bb, presentationTimeUs, isKeyFrame);
        }
    }

    /**
     * Adapts the buffer callbacks to byte arrays, copying each payload into a fresh array; size
     * changes are ignored.
     */
    public static abstract class ByteArrayCallback implements EncoderCallback {

        public void onEnd() {
            onStreamEnd();
        }

        /**
         * Abstract hooks are package-private, so subclasses must be in this package.
         */
        abstract void onStreamEnd();

        @Override
        public void onSize(int width, int height) {

        }

        /**
         * Copy uses mark and reset so the buffer's position is unchanged when the call returns.
         */
        public void onConfig(ByteBuffer bb) {
            byte[] bytes = new byte[bb.remaining()];
            bb.mark();
            bb.get(bytes, 0, bb.remaining());
            bb.reset();
            onConfigBytes(bytes);
        }

        abstract void onConfigBytes(byte[] bytes);

        /**
         * Frame bytes always start at offset 0 and fill the array, so offset and size passed on
         * are 0 and its length.
         */
        public void onFrame(ByteBuffer bb, long presentationTimeUs, boolean isKeyFrame) {
            int    length = bb.remaining();
            byte[] bytes  = new byte[length];

            bb.mark();
            bb.get(bytes, 0, length);
            bb.reset();
            onFrameBytes(bytes, 0, length, presentationTimeUs, isKeyFrame);

        }

        abstract void onFrameBytes(byte[] bytes, int offset, int size, long presentationTimeUs, boolean isKeyFrame);
    }
}
