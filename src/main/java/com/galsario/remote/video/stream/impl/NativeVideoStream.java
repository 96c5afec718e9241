/*
 * Fans one native video stream out to sinks and starts or stops it through the native library.
 * Frames and formats from the library go first to the active sinks and then to the global sinks,
 * which start with an internal token sink. Frames arriving before any sink is active are copied
 * and held, then replayed ahead of the next frame once a sink activates. The last format is
 * likewise replayed to each newly active sink. Keyed sinks are stored for lookup and closing, and
 * status changes are reported to the listener.
 */
package com.galsario.remote.video.stream.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.JNILib2;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.SinkCounter;
import com.galsario.remote.video.VideoStatusTracker;
import com.galsario.remote.video.stream.BaseVideoStream;
import com.galsario.remote.video.stream.StreamStatusText;
import com.galsario.remote.video.stream.VideoSink;

import java.io.Closeable;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativeVideoStream extends BaseVideoStream implements Closeable {
    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    private final JNILib2 lib;
    private final VideoStatusTracker.StatusListener statusListener;
    private final SinkCounter sinkCounter;
    /**
     * Sinks registered by key through addSink; getSink and close use them, but onBuffer and
     * onFormat do not deliver to them.
     */
    private final ConcurrentHashMap<String, VideoSink> keyedSinks = new ConcurrentHashMap<>();
    /**
     * Sinks that get every frame and format whatever the stream status; the list starts with the
     * token sink.
     */
    private final Vector<VideoSink> allSinks = new Vector<>();
    /**
     * Sinks turned on by activateSink; this list is also the lock guarding both sink lists and the
     * pending token count.
     */
    private final Vector<VideoSink> activeSinks = new Vector<>();

    /**
     * Only the first six frames are logged, for counts 0 to 5.
     */
    private int loggedFrameCount;
    /**
     * Starts false, is set true when a deactivation empties the active list, and is set false
     * again by activateSink; frames with no active sink are held only while it is false.
     */
    private boolean idle;
    /**
     * Frames the token sink saw while the counter reported no active sink; activateSink replays
     * them as stop calls.
     */
    private int pendingTokens = 0;
    // Sees every frame: passes the token on, or keeps it pending until a sink is active
    private final VideoSink tokenSink = new VideoSink() {
        @Override
        public void onFormat(int vid, @NonNull VideoFormat videoFormat) {
            // nothing to do
        }

        @Override
        public void onBuffer(int vid, @NonNull VideoBufferInfo info, ByteBuffer bb) {
            // When the counter reports an active sink, the stream is stopped right away; otherwise
            // one pending token is counted for activateSink to replay.
            synchronized (activeSinks) {
                if (sinkCounter.isActive()) {
                    stopStream();
                } else {
                    pendingTokens++;
                    logger.debug("[{}] Pending video token, cnt:{}", tag, pendingTokens);
                }
            }
        }
    };

    /**
     * A held frame with its own copy of the pixel data, independent of the buffer passed to
     * onBuffer.
     */
    private static class PendingFrame {
        private int index;
        private @NonNull
        VideoBufferInfo info;
        private @NonNull
        ByteBuffer buffer;

        public PendingFrame(int index, @NonNull VideoBufferInfo info, @NonNull ByteBuffer buffer) {
            this.index = index;
            this.info = info;
            this.buffer = copyBuffer(buffer);
        }

        private static ByteBuffer copyBuffer(ByteBuffer buffer) {
            if (buffer == null) {
                return null;
            }
            // The copy has the source's capacity. Rewinding the source copies from position 0 up
            // to its limit, the second rewind restores the source for other readers, and flip
            // leaves the copy readable over just those bytes; for capacity 100 and limit 60, the
            // copy has capacity 100 and limit 60.
            ByteBuffer bb = ByteBuffer.allocateDirect(buffer.capacity());
            ((Buffer) buffer).rewind();
            ((Buffer) bb).clear();
            bb.put(buffer);
            ((Buffer) buffer).rewind();
            ((Buffer) bb).flip();
            return bb;
        }
    }

    private final List<PendingFrame> pendingFrames = new ArrayList<>();

    public NativeVideoStream(long sessionHandle, int streamId, JNILib2 lib, VideoStatusTracker.StatusListener listener, SinkCounter sinkCounter) {
        super(sessionHandle, streamId);
        logger.trace("vid:{}", streamId);
        this.lib = lib;
        this.statusListener = listener;
        this.sinkCounter = sinkCounter;
        // The token sink is registered at construction, so it is the first global sink to receive
        // frames.
        addGlobalSink(tokenSink);
    }

    private void addGlobalSink(VideoSink videoSink) {
        // Duplicates are ignored, so a sink added twice still gets each frame once.
        if (!allSinks.contains(videoSink)) {
            allSinks.addElement(videoSink);
        }
    }

    private void removeGlobalSink(VideoSink videoSink) {
        allSinks.removeElement(videoSink);
    }

    @Override
    public @Nullable
    VideoSink getSink(String key) {
        return keyedSinks.get(key);
    }

    @Override
    public void deactivateSink(VideoSink callback) {
        logger.debug("[{}] DEACTIVATE, sink:{}", tag, callback);

        synchronized (activeSinks) {
            activeSinks.remove(callback);
            // Keeps the counter equal to the active list size, which the token sink reads.
            sinkCounter.setActiveCount(activeSinks.size());
            logger.trace("external sink size:{}", activeSinks.size());
            if (activeSinks.isEmpty()) {
                updateStatus(StreamStatus.STATE_IDLE);
                idle = true;
            }
        }
    }

    @Override
    public void startStream() {
        logger.trace("");

        if (lib != null) {
            lib.startVideo(sessionHandle, streamId);
        }
    }

    @Override
    protected boolean updateStatus(int status) {
        boolean changed = super.updateStatus(status);
        if (changed) {
            logger.debug("[{}] setStatus {}({})", tag, StreamStatusText.getText(status), status);
            if (statusListener != null) {
                statusListener.onStatusChanged(streamId, status);
            }
        }
        return changed;
    }

    @Override
    public void close() {
        logger.trace("+");
        final Collection<VideoSink> copyOfSinks;
        // The keyed sinks are copied under the lock and closed outside it; an IOException from one
        // sink is logged and the rest are still closed.
        synchronized (keyedSinks) {
            copyOfSinks = new ArrayList<>(keyedSinks.values());
        }
        for (VideoSink sink : copyOfSinks) {
            if (sink instanceof Closeable) {
                try {
                    ((Closeable) sink).close();
                } catch (IOException e) {
                    logger.error("Exception on close:\n", e);
                }
            }
        }
        logger.trace("-");
    }

    @Override
    public void onBuffer(int vid, @NonNull VideoBufferInfo info, ByteBuffer pixel) {
        if (loggedFrameCount < 6) {
            logger.info("[{}] onBuffer, video frame[{}], length:{}", tag, loggedFrameCount, info.size);
            loggedFrameCount++;
        }

        final Object[] activeCallbacks;
        final Object[] callbacks;
        synchronized (activeSinks) {
            activeCallbacks = activeSinks.toArray();
            callbacks = allSinks.toArray();
        }

        if (activeCallbacks.length > 0) {
            // Held frames go out before the current one, so active sinks see frames in arrival
            // order; each buffer is rewound after every sink so the next sink reads from position
            // 0.
            if (!pendingFrames.isEmpty()) {
                logger.info("[{}}] Restore pending frame, cnt:{}", tag, pendingFrames.size());
                for (PendingFrame frame : pendingFrames) {
                    for (Object callback : activeCallbacks) {
                        ((VideoSink) callback).onBuffer(frame.index, frame.info, frame.buffer);
                        ((Buffer) frame.buffer).rewind();
                    }
                }
                pendingFrames.clear();
            }

            for (Object callback : activeCallbacks) {
                ((VideoSink) callback).onBuffer(vid, info, pixel);
                ((Buffer) pixel).rewind();
            }
        } else if (!idle) {
            // With no active sink, the frame is copied and held unless a deactivation made the
            // stream idle, in which case it reaches only the global sinks.
            pendingFrames.add(new PendingFrame(vid, info, pixel));
            logger.warn("[{}] Pending video frame, cnt:{}", tag, pendingFrames.size());
        }

        for (Object callback : callbacks) {
            ((VideoSink) callback).onBuffer(vid, info, pixel);
            ((Buffer) pixel).rewind();
        }
    }

    @Override
    public void release() {
        super.release();
        if (statusListener != null) {
            // Reports idle to the listener directly, without changing the stored status or passing
            // through updateStatus.
            statusListener.onStatusChanged(streamId, StreamStatus.STATE_IDLE);
        }
    }

    @Override
    public void addSink(String key, VideoSink sink) {
        logger.debug("[{}] ADD, key:{}, sink:{}", tag, key, sink);
        synchronized (keyedSinks) {
            // An existing key keeps its first sink; a later add with the same key is ignored.
            if (!keyedSinks.containsKey(key)) {
                keyedSinks.put(key, sink);
                logger.trace("external sink size:{}, pending token cnt:{}, sink:{}", keyedSinks.size(), pendingTokens, sink);
            }
        }
    }

    @Override
    public void removeSink(String key) {
        logger.debug("[{}] REMOVE, key:{}", tag, key);
        synchronized (keyedSinks) {
            keyedSinks.remove(key);
        }
    }

    @Override
    public void clearSinks() {
        logger.debug("[{}] finalizee", tag);
        keyedSinks.clear();
        allSinks.clear();
        activeSinks.clear();
    }

    private @Nullable
    VideoFormat lastFormat;

    @Override
    public void onFormat(int vid, @NonNull VideoFormat format) {
        logger.trace("+, vid:{}, format:{}", vid, format);
        final Object[] activeCallbacks;
        final Object[] callbacks;
        synchronized (activeSinks) {
            activeCallbacks = activeSinks.toArray();
            callbacks = allSinks.toArray();
        }
        for (Object callback : activeCallbacks) {
            ((VideoSink) callback).onFormat(vid, format);
        }
        for (Object callback : callbacks) {
            ((VideoSink) callback).onFormat(vid, format);
        }
        // The latest format is kept so activateSink can replay it to sinks that activate later.
        if (!ObjectUtils.isEqual(this.lastFormat, format)) {
            this.lastFormat = format;
        }
        logger.trace("-");
    }

    @Override
    public void stopStream() {
        if (lib != null) {
            lib.stopVideo(sessionHandle, streamId);
        }
    }

    @Override
    public void activateSink(VideoSink callback) {
        logger.debug("[{}] ACTIVE, sink:{}", tag, callback);

        synchronized (activeSinks) {
            // Activating a sink already in the list does nothing, so the format replay, stream
            // start and token replay run once per activation.
            if (!activeSinks.contains(callback)) {
                activeSinks.add(callback);
                sinkCounter.setActiveCount(activeSinks.size());
                logger.trace("active sink size:{}, pending token cnt:{}, sink:{}", activeSinks.size(), pendingTokens, callback);

                VideoFormat format = lastFormat;
                if (format != null) {
                    logger.info("[{}] Restore pending format:{}", tag, format);
                    callback.onFormat(streamId, format);
                }

                // Each new activation starts the native stream, even when other sinks are already
                // active.
                startStream();
                // Replay the tokens that came in while no sink was active
                if (pendingTokens > 0) {
                    // For example, with two pending tokens this calls startStream once more, then
                    // stopStream twice, and then resets the count to zero.
                    for (int i = 0; i < pendingTokens; i++) {
                        if (i == 0) {
                            startStream();
                        }
                        stopStream();
                    }
                    logger.debug("[{}] Clear pending token, cnt:{}", tag, pendingTokens);
                    pendingTokens = 0;
                }
                updateStatus(StreamStatus.STATE_ACTIVE);
                idle = false;
            }
        }
    }
}
