/*
 * Wraps another VideoOutput in a ViewModel, turning its status callbacks into VideoOutputState
 * values on one LiveData. Other calls go straight to the delegate. start, stop and get return that
 * LiveData instead of the delegate's result.
 */
package com.galsario.remote.video.output;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.VideoFormat2;
import com.galsario.remote.video.VideoHost;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoOutputViewModel extends ViewModel implements VideoOutput {

    private final Logger LOG = LoggerFactory.getLogger("ST-VideoOutputPlayer");

    private final VideoOutput delegate;

    private final MutableLiveData<VideoOutputState> liveStatus = new MutableLiveData<>();

    public VideoOutputViewModel(VideoOutput videoOutput) {
        this.delegate = videoOutput;
        if (delegate == null ) {
            throw new IllegalArgumentException("VideoPlayerViewModel delegate should not null");
        }
        // Registers postStatus as the delegate's listener. A VideoOutputPlayer calls it once at
        // once with its current status, so the LiveData is filled from the start.
        delegate.setStatusListener(VideoOutputViewModel.this::postStatus);

    }

    /**
     * maps the player status to its state and posts it
     */
    private void postStatus(int newStatus) {
        // postValue allows any calling thread. Several posts before the main thread runs deliver
        // only the last one. Codes other than the three listed post nothing.
        switch (newStatus) {
            case Status.IDLE:
                liveStatus.postValue(VideoOutputState.idle());
                break;
            case Status.STARTED:
                liveStatus.postValue(VideoOutputState.started());
                break;
            case Status.STOPPED:
                liveStatus.postValue(VideoOutputState.stopped());
                break;
        }
    }

    @Override
    public void detach(VideoHost videoHost) {
        this.delegate.detach(videoHost);

    }

    @Override
    public LiveData<VideoOutputState> start(@NonNull VideoFormat2 policy) {
        delegate.start(policy);
        // The returned LiveData updates through postStatus, not from the delegate's own return
        // value.
        return liveStatus;
    }

    @Override
    public int getCodec() {

        return delegate.getCodec();
    }

    @Override
    public void setStatusListener(@Nullable StatusListener listener) {
        // With VideoOutputPlayer as delegate, this takes the single listener slot from postStatus,
        // so the LiveData stops updating.
        delegate.setStatusListener(listener);
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

    @Override
    public void onBuffer(int i, @NonNull VideoBufferInfo videoBufferInfo, ByteBuffer byteBuffer) {
        delegate.onBuffer(i, videoBufferInfo, byteBuffer);
    }

    @Override
    public Point getVideoSize() {

        return delegate.getVideoSize();
    }


    @Override
    public VideoFormat2 getPolicy() {
        return delegate.getPolicy();
    }

    @Override
    public LiveData<VideoOutputState> get() {

        return liveStatus;
    }

    @Override
    public void onFormat(int i, @NonNull VideoFormat videoFormat) {
        delegate.onFormat(i, videoFormat);
    }

    @Override
    public void attach(VideoHost videoHost) {
        delegate.attach(videoHost);
    }

    @Override
    public LiveData<VideoOutputState> stop() {
        delegate.stop();

        return liveStatus;
    }

}
