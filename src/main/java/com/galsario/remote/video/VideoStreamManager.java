package com.galsario.remote.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.JNILib2;
import com.galsario.remote.video.stream.VideoStream;
import com.galsario.remote.video.stream.impl.NativeVideoStream;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one VideoStream per remote display and routes the native frames to them. Stream 0 (the
 * main display) exists from open on; the others come and go with the display list. Without
 * multiStream the core sends a single stream, which shows the selected display, so every frame
 * goes to the selected display's stream whatever its id.
 */
public class VideoStreamManager implements VideoStreams {
    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    private final long sessionHandle;
    private final JNILib2 lib;
    private final boolean multiStream;
    private final VideoStatusTracker statusTracker = new VideoStatusTracker();
    private final Map<Integer, NativeVideoStream> streams = new ConcurrentHashMap<>();
    private volatile int selectedDisplay;

    public VideoStreamManager(long sessionHandle, JNILib2 lib, boolean multiStream) {
        this.sessionHandle = sessionHandle;
        this.lib = lib;
        this.multiStream = multiStream;
    }

    private NativeVideoStream ensureStream(int vid) {
        return streams.computeIfAbsent(vid,
                id -> new NativeVideoStream(sessionHandle, id, lib, statusTracker.dispatcher, new SinkCounter()));
    }

    private static void closeStream(NativeVideoStream stream) {
        stream.close();
        stream.clearSinks();
        stream.release();
    }

    public void open() {
        ensureStream(0);
    }

    public synchronized void close() {
        for (NativeVideoStream stream : streams.values()) {
            closeStream(stream);
        }
        streams.clear();
    }

    @Nullable
    public VideoStream getStream(int vid) {
        return streams.get(vid);
    }

    public void selectDisplay(int vid) {
        selectedDisplay = vid;
    }

    /**
     * Streams are made for the displays in ids and dropped for displays no longer listed; the
     * main display's stream always stays.
     */
    public synchronized void setActiveStreams(int[] ids, int mainId, int activeId) {
        logger.debug("ids:{} main:{} active:{}", ids, mainId, activeId);
        Set<Integer> listed = new HashSet<>();
        for (int id : ids) {
            listed.add(id);
            ensureStream(id);
        }
        listed.add(0);
        for (Integer vid : new HashSet<>(streams.keySet())) {
            if (!listed.contains(vid)) {
                closeStream(streams.remove(vid));
            }
        }
    }

    public void updateStreamState(long state) {
        logger.trace("stream state:{}", state);
    }

    @Nullable
    private VideoStream route(int vid) {
        return streams.get(multiStream ? vid : selectedDisplay);
    }

    @Override
    public void onFormat(int vid, @NonNull VideoFormat videoFormat) {
        VideoStream stream = route(vid);
        if (stream != null) {
            stream.onFormat(vid, videoFormat);
        }
    }

    @Override
    public void onBuffer(int vid, @NonNull VideoBufferInfo info, ByteBuffer pixels) {
        VideoStream stream = route(vid);
        if (stream != null) {
            stream.onBuffer(vid, info, pixels);
        }
    }

    @Override
    public void registerListener(VideoStatusTracker.StatusListener listener) {
        statusTracker.registerListener(listener);
    }

    @Override
    public void unregisterListener(VideoStatusTracker.StatusListener listener) {
        statusTracker.unregisterListener(listener);
    }
}
