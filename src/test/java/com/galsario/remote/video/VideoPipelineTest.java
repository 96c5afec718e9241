/*
 * Feeds VideoStreamManager buffers of 64 by 48 by 4 = 12288 bytes on stream 0 and checks what its
 * sinks receive. The first test attaches a VideoOutputPlayer with an interval refresh controller
 * and a stats listener, and counts refresh requests and rendered frames. The second attaches two
 * reading sinks after frames were already sent and checks that each gets every frame whole.
 */
package com.galsario.remote.video;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Point;

import com.galsario.remote.video.output.VideoOutputPlayer;
import com.galsario.remote.video.recorder.IntervalIdrController;
import com.galsario.remote.video.stream.VideoSink;
import com.galsario.video.DecodeMode;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPipelineTest {
    private static final int W = 64;
    private static final int H = 48;

    /**
     * These fields are rebuilt for each test, since JUnit makes a new instance for every test
     * method.
     */
    private final VideoStreamManager streams = new VideoStreamManager(1L, null, false);
    private final List<Long> rendered = new ArrayList<>();
    private int refreshes;

    /**
     * Every buffer is a fresh direct buffer of W * H * 4 bytes, carrying the flags and pts given.
     */
    private void send(int flags, long pts) {
        VideoBufferInfo info = new VideoBufferInfo();
        info.flags = flags;
        info.size = W * H * 4;
        info.pts = pts;
        streams.onBuffer(0, info, ByteBuffer.allocateDirect(info.size));
    }

    @Test
    public void streamFramesReachTheOutputAndAKeyFrameEndsRefreshRequests() {
        streams.open();
        // The format comes before the output exists; the stream and the player keep it.
        VideoFormat format = new VideoFormat();
        format.width = W;
        format.height = H;
        // The format reaches stream 0 before any sink exists; getVideoSize later returns 64 by 48,
        // so the format is kept and handed on to the player.
        streams.onFormat(0, format);

        VideoOutputPlayer player = new VideoOutputPlayer.Builder()
                .setRecorder(new IntervalIdrController(3).setListener(() -> refreshes++))
                .setStatsListener(rendered::add)
                .build();
        player.attach(new VideoHost() {
            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public void addOutput(VideoFrameListener output) {
            }

            @Override
            public void removeOutput(VideoFrameListener output) {
            }
        });
        streams.getStream(0).activateSink(player);
        player.start(new VideoFormat2(DecodeMode.BUFFER));

        for (int i = 0; i < 3; i++) {
            send(0, i);
        }
        assertEquals(1, refreshes);

        // A flags-1 frame at pts 3 followed by six flag-0 frames raises no new request, so the
        // count stays 1, while all ten frames reach the stats listener.
        send(1, 3);
        for (int i = 4; i < 10; i++) {
            send(0, i);
        }
        assertEquals(1, refreshes);
        assertEquals(10, rendered.size());
        assertEquals(new Point(W, H), player.getVideoSize());
    }

    /** A sink that reads each frame through, keeping how many bytes it got. */
    private static VideoSink reader(List<Integer> sizes) {
        return new VideoSink() {
            @Override
            public void onFormat(int vid, VideoFormat videoFormat) {
            }

            @Override
            public void onBuffer(int vid, VideoBufferInfo info, ByteBuffer bb) {
                // Reading drains the buffer; the second reader still sees full sizes, so each sink
                // gets its own position on the data.
                sizes.add(bb.remaining());
                bb.get(new byte[bb.remaining()]);
            }
        };
    }

    @Test
    public void framesKeptBeforeTheOutputsStartReachEveryOutputWhole() {
        streams.open();
        // Two frames are sent before any sink is active; both sinks still receive them, followed
        // by the third.
        send(0, 0);
        send(0, 1);

        List<Integer> first = new ArrayList<>();
        List<Integer> second = new ArrayList<>();
        streams.getStream(0).activateSink(reader(first));
        streams.getStream(0).activateSink(reader(second));
        send(0, 2);

        assertEquals(asList(W * H * 4, W * H * 4, W * H * 4), first);
        assertEquals(asList(W * H * 4, W * H * 4, W * H * 4), second);
    }
}
