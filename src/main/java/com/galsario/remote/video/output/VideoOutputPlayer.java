/*
 * Plays a stream by passing each incoming frame through a recording sink into a decoder, whose
 * output goes to a surface created when a host is attached. start and attach may come in either
 * order: whichever runs second joins decoder and surface, both under the same lock. Status goes
 * IDLE to STARTED to STOPPED and back, and each real change reaches the listener. The stream's
 * format is remembered in onFormat so a decoder made later still receives it. stop releases the
 * decoder but keeps its last format for size and codec queries.
 */
package com.galsario.remote.video.output;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.AnyThread;
import androidx.annotation.UiThread;
import androidx.lifecycle.LiveData;

import com.galsario.media.video.VideoFrameQueue;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.video.VideoDecoderFactory;
import com.galsario.remote.video.VideoEventListener;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.VideoFormat2;
import com.galsario.remote.video.VideoFrameListener;
import com.galsario.remote.video.VideoHost;
import com.galsario.remote.video.input.RecordingDecodeSink;
import com.galsario.remote.video.recorder.IdrController;
import com.galsario.remote.video.stream.VideoSink;
import com.galsario.video.ControllableDecoder;
import com.galsario.video.Decoder;
import com.galsario.video.SinkBinder;
import com.galsario.video.VideoRenderer;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import gesture.GestureListener;
import viewport.ViewportHandle;
import viewport.ViewportTracker;

public class VideoOutputPlayer extends VideoSink.ForwardingVideoSink implements VideoOutput, VideoFrameListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-VideoOutputPlayer");

    private final int id;
    private final String tag;

    @Nullable
    private VideoFormat2 policy;
    /**
     * start, stop, setStatus, attach and detach hold this lock while they read or change status,
     * decoder and surfaceHolder.
     */
    private final Object lock = new Object();
    private final Decoder.DecoderCallback decoderListener;
    private final VideoEventListener statsListener;
    private final IdrController idrController;

    /**
     * Starts IDLE; only start and stop move it afterwards, through setStatus.
     */
    private int status = Status.IDLE;
    private StatusListener statusListener;
    private VideoRenderer renderer;
    /**
     * Copy of the decoder's last reported format, kept after stop so getVideoSize and getCodec
     * still answer.
     */
    private Decoder.VideoFormat lastFormat;
    private View view;
    /**
     * Set by attach and cleared by detach; start binds a new decoder to it only when it is not
     * null.
     */
    private com.galsario.video.VideoSink.Provider surfaceHolder;// surface holder to relay on creation
    /**
     * Made at most once, in setupRenderer, and released in stop.
     */
    private ViewportHandle viewportHandle;
    private Decoder decoder;
    // The stream's last format, handed to each decoder this player starts.
    private VideoFormat streamFormat;

    /**
     * Runs inside the ViewportTracker's rotation supplier, so a null context fails there rather
     * than falling back to a default rotation.
     */
    private static int getViewRotation(Context context) throws IllegalStateException {
        if (context == null) {
            throw new IllegalStateException("Context should not be null");
        }
        return ViewUtils.getRotation(context);
    }

    /**
     * Compares with ObjectUtils.isEqual and replaces the stored policy only on a difference,
     * returning true in that case.
     */
    private boolean updatePolicy(@NonNull VideoFormat2 policy) {
        boolean change = false;
        if (!ObjectUtils.isEqual(this.policy, policy)) {
            this.policy = policy;
            change = true;
        }
        return change;
    }

    /**
     * A repeat of the current status neither logs nor notifies. The listener runs on the caller's
     * thread while the lock is held.
     */
    private boolean setStatus(@Status.Marker int newStatus) {
        boolean changed = false;
        synchronized (lock) {
            if (status != newStatus) {
                LOG.info("[{}] setStatus:{}({})",tag,StatusNames.nameOf(newStatus),newStatus);
                status = newStatus;
                if (statusListener != null) {
                    statusListener.onStatusChanged(newStatus);
                }
                changed = true;
            }
        }
        return changed;
    }

    private void setView(View view) {
        this.view = view;
    }

    /**
     * Re-copies only when the decoder's format differs from the stored one. With no decoder, or a
     * null format, it returns the earlier copy, which is null if no format was ever seen.
     */
    private Decoder.VideoFormat getVideoFormat() {
        if (decoder != null) {
            Decoder.VideoFormat videoFormat = decoder.getFormat();
            if (videoFormat != null) {
                if (!ObjectUtils.isEqual(lastFormat, videoFormat)) {
                    lastFormat = new Decoder.VideoFormat(videoFormat.width, videoFormat.height, videoFormat.rotate, videoFormat.codec);
                }
            }
        }
        return lastFormat;
    }

    public static class Builder {
        private int id;
        private VideoFormat2 policy;
        private Decoder.DecoderCallback decoderListener;
        private VideoEventListener statsListener;
        private IdrController recorder;

        public VideoOutputPlayer build() {
            return new VideoOutputPlayer(this);
        }

        public Builder setRecorder(IdrController recorder) {
            this.recorder = recorder;
            return this;
        }

        public Builder setStatsListener(VideoEventListener statsListener) {
            this.statsListener = statsListener;
            return this;
        }

        public Builder setDecoderListener(Decoder.DecoderCallback decoderListener) {
            this.decoderListener = decoderListener;
            return this;
        }

        public Builder setPolicy(VideoFormat2 policy) {
            this.policy = policy;
            return this;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }
    }

    @AnyThread
    private VideoOutputPlayer(Builder builder) {
        this.policy = builder.policy;
        this.decoderListener = builder.decoderListener;
        this.idrController = builder.recorder;
        this.statsListener = builder.statsListener;
        this.id = builder.id;
        // For example, id 3 gives the log tag "VideoOutputPlayer-3".
        this.tag = "VideoOutputPlayer-" + id;
    }

    /**
     * start if not started yet
     * 1. create decoder,
     * 2. set decoder surface if the surface is already created
     * 3. start decoder
     * 4. feed the decoder through the recording sink
     */
    @AnyThread
    @Override
    public LiveData<VideoOutputState> start(@Nullable VideoFormat2 policy) {
        LOG.debug("{} start",tag);
        synchronized (lock) {
            // Only IDLE or STOPPED go on. A second start while STARTED logs and returns null
            // without touching the decoder.
            switch (status) {
                case Status.IDLE:
                case Status.STOPPED:
                    break;
                case Status.STARTED:
                    LOG.warn("[{}] already Started",tag);
                    return null;
                default:
                    LOG.warn("[{}] unknown status:<{}>",tag,status);
                    return null;
            }

            LOG.trace("policy:{}",this.policy);

            // A null argument keeps the builder's or an earlier policy. this.policy must be set by
            // here, because its mode is read when the decoder starts.
            if (policy != null) updatePolicy(policy);


            //  1. create decoder,
            decoder = VideoDecoderFactory.create(this.policy).setCallback(decoderListener);
            ControllableDecoder controllableDecoder = null;
            // A controllable decoder feeds itself once told to use internal input. Any other
            // decoder reads from a VideoFrameQueue built with (2, true), and that queue becomes
            // the controllable front end.
            if (decoder instanceof ControllableDecoder) {
                decoder.setInternalInput(true);
                controllableDecoder = (ControllableDecoder) (decoder);
            } else {
                VideoFrameQueue inputSink = new VideoFrameQueue(2,true);
                controllableDecoder = inputSink;
                decoder.setInput(inputSink);
            }

            LOG.trace("decoder:{}", decoder);

            //    2. set decoder surface
            if (surfaceHolder != null) {
                LOG.trace("startDecoder later than surface created");

                // The surface was attached first, so the new decoder outputs there at once, and a
                // SinkBinder sink is bound to it.
                decoder.setOutput(surfaceHolder);

                com.galsario.video.VideoSink decodeSink = surfaceHolder.getSink();
                if (decodeSink instanceof SinkBinder) {
                    ((SinkBinder) (decodeSink)).bind(decoder);
                }
            }

            //    3. start decoder
            //    4. feed the decoder through the recording sink
            decoder.start(this.policy.mode);

            // Both branches above assign controllableDecoder, so this block runs on every start.
            if (controllableDecoder != null) {
                // Restarts key-frame counting for the fresh decoder.
                idrController.reset();

                // From here, frames arriving at this forwarding sink go to a RecordingDecodeSink
                // over the decoder input.
                setNext(new RecordingDecodeSink(controllableDecoder, idrController));
                if (streamFormat != null) {
                    // Replays the remembered stream format to the new sink through super, so
                    // streamFormat is not reassigned.
                    super.onFormat(id, streamFormat);
                }
            }
            setStatus(Status.STARTED);
        }

        // Always null; VideoOutputViewModel returns its own LiveData instead.
        return null;
    }

    @Override
    public int getCodec() {
        // Answers 0 when no decoder format has been seen yet.
        int codec = 0;
        Decoder.VideoFormat videoFormat = getVideoFormat();
        if (videoFormat != null) {
            codec = videoFormat.codec;
        }
        return codec;
    }

    @Override
    public void setStatusListener(@Nullable StatusListener listener) {
        this.statusListener = listener;
        // The listener hears the current status at once. status is read here without the lock.
        if (statusListener != null) {
            statusListener.onStatusChanged(status);
        }
    }

    /**
     * retrieve view to be shared/displayed
     */
    @UiThread
    @Override
    public View getView() {
        return view;
    }


    @UiThread
    @Override
    public void setTouchListener(View.OnTouchListener listener) {
        LOG.trace("");
        // Before attach or after detach the view is null, so the listener is dropped.
        if (view != null) {
            view.setOnTouchListener(listener);
        }
    }

    @Override
    public void close() throws IOException {
        LOG.trace("+");
        // Only stops; the host and view stay attached.
        stop();
        LOG.trace("-");
    }


    @Override
    public void onFormat(int vid, @NonNull VideoFormat videoFormat) {
        // Kept so a decoder created by a later start can be given the format.
        streamFormat = videoFormat;
        super.onFormat(vid, videoFormat);
    }

    @Override
    public Point getVideoSize() {
        Decoder.VideoFormat videoFormat = getVideoFormat();
        if (videoFormat != null) {
            return new Point(videoFormat.width, videoFormat.height);
        }
        // Null until some decoder has reported a format.
        return null;
    }

    @Nullable
    @Override
    public VideoFormat2 getPolicy() {
        return policy;
    }

    @UiThread
    @Override
    public void setupRenderer(GestureListener gestureListener, Context context) {
        LOG.trace("");
        // renderer comes from attach, so before attach this does nothing. The viewport handle is
        // made only once, so later calls reuse the first gesture listener's viewport and context.
        if (renderer != null) {
            renderer.setGestureListener(gestureListener);
            if (viewportHandle == null) {
                viewportHandle = new ViewportTracker(gestureListener.getViewport(), () -> getViewRotation(context));
            }
            // The cast holds because viewportHandle is only ever created as a ViewportTracker.
            renderer.setViewportTracker((ViewportTracker) (viewportHandle));
        }
    }

    @UiThread
    @Override
    public void attach(VideoHost videoHost) {
        LOG.trace("");
        // A non-null view means an earlier attach, so the host drops this output before it is
        // added again at the end.
        if (getView() != null) {
            videoHost.removeOutput(this);
        }

        // Each attach builds a new surface, view and renderer from the context and current policy.
        VideoDecoderFactory.VideoSetup videoSetup = VideoDecoderFactory.createSetup(videoHost.getContext(), policy);
        surfaceHolder = new VideoSurfaceOutput(videoSetup.surface, videoSetup.view, statsListener);
        this.view = videoSetup.view; // render view
        renderer = videoSetup.renderer;
        synchronized (lock) {
            // The decoder was started before the surface existed, so it is pointed at the new
            // surface here.
            if (decoder != null) {// surface ready after decoder started
                decoder.setOutput(surfaceHolder);
                com.galsario.video.VideoSink sink = surfaceHolder.getSink();
                if (sink instanceof SinkBinder) {
                    ((SinkBinder) sink).bind(decoder);
                }
            }
        }

        videoHost.addOutput(this);
    }

    @UiThread
    @Override
    public void detach(VideoHost videoHost) {
        LOG.trace("");
        synchronized (lock) {
            // The running decoder is not told about this. Only a later start or attach sees the
            // null holder.
            surfaceHolder = null;
        }
        videoHost.removeOutput(this);
        setView(null);
    }

    @AnyThread
    @Override
    public LiveData<VideoOutputState> stop() {
        LOG.debug("[{}] stop+",tag);

        // Released outside the lock and before the decoder stops.
        if (viewportHandle != null) {
            viewportHandle.release();
        }
        synchronized (lock) {

            if (decoder != null) {
                // Captured before release so size and codec queries keep working after stop.
                lastFormat = getVideoFormat();
                decoder.stop();
                decoder.release();
                decoder = null;
            }


            // Runs even with no decoder, so a stop before any start moves IDLE to STOPPED and
            // notifies.
            setStatus(Status.STOPPED);
        }
        LOG.debug("[{}] stop-",tag);
        return null;
    }

    @Override
    public LiveData<VideoOutputState> get() {
        // Always null here.
        return null;
    }


}
