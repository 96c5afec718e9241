/*
 * Drives one Recorder and publishes its lifecycle as LiveData. setSources stores the audio and
 * video inputs, and start hands them to the recorder as outputs along with a listener. That
 * listener posts started, error or finished results and collects saved file paths on the way.
 * Video formats and frames arriving through the sink methods are forwarded to the current video
 * input. The running flag and the last posted status together keep a second start from launching
 * another run while one is in progress.
 */
package com.galsario.remote.video.recorder.mvvm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.recorder.Recorder;
import com.galsario.recorder.RecorderOutput;
import com.galsario.remote.audio.AudioBufferInfo;
import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.audio.AudioSource;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.input.VideoInput;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecorderViewModel extends ViewModel implements RecorderViewModelContract, Closeable {

    private final Recorder recorder;

    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    private AudioSource audioSource;
    private VideoInput videoInput;
    private long startTime;
    /**
     * Set in start and cleared by the listener's onError and onFinished; volatile so writes from
     * those callbacks are seen by the next start.
     */
    private volatile boolean running;

    public RecorderViewModel(Recorder recorder) {
        this.recorder = recorder;
        // A null recorder fails construction with IllegalArgumentException, so the other methods
        // use the field without a null check.
        if (this.recorder == null) {
            throw new IllegalArgumentException("RecorderViewModel recorder should not null");
        }
    }

    /**
     * Either source may be null; start reads both when it launches a run, so they must be set
     * before start to reach the recorder, while the video callbacks read videoInput on every call.
     */
    @Override
    public void setSources(@Nullable AudioSource audioSource, @Nullable VideoInput videoInput) {
        this.audioSource = audioSource;
        this.videoInput = videoInput;
    }

    /**
     * Single LiveData shared by get and start, so callers observe every run through it; postValue
     * lets the recorder callbacks update it from any thread.
     */
    private final MutableLiveData<RecorderResult<RecorderData>> result = new MutableLiveData<>();

    @Override
    public LiveData<RecorderResult<RecorderData>> get() {
        return result;
    }

    /**
     * File paths reported by onFileSaved for the current run; cleared at each start and passed
     * along with the error or finished result.
     */
    private final List<String> outputLines = new ArrayList<>();

    private void startRecording(@NonNull Recorder.FileInfoProvider fileInfoProvider, int recordAudioSource, @Nullable RecorderOutput audioOutput, @Nullable RecorderOutput videoOutput) {
        logger.trace("");
        outputLines.clear();
        recorder.prepare(fileInfoProvider, recordAudioSource, audioOutput, videoOutput, new Recorder.RecorderListener() {
            @Override
            public void onStarted() {
                RecorderData data = RecorderData.started(startTime);
                result.postValue(RecorderResult.started(data));
            }

            @Override
            public void onError(int errorCode) {
                // An error ends the run: running is cleared so start accepts a new call, and the
                // paths saved so far go with the error result.
                running = false;
                RecorderData data = RecorderData.error(outputLines, errorCode, startTime);
                result.postValue(RecorderResult.error(data));
            }

            @Override
            public void onFileSaved(String filepath) {
                logger.info("output:{}", filepath);
                outputLines.add(filepath);
            }

            @Override
            public void onFinished() {
                running = false;
                RecorderData data = RecorderData.finished(outputLines, startTime);
                result.postValue(RecorderResult.finished(data));
            }
        });
        recorder.start();
    }

    @Override
    public synchronized LiveData<RecorderResult<RecorderData>> start(@NonNull Recorder.FileInfoProvider fileInfoProvider, int recordAudioSource, long startTime) {
        logger.trace("");
        // A run that is starting or whose last state is RUNNING is not restarted; the call only
        // logs, keeps the earlier startTime and returns the same LiveData.
        RecorderResult<RecorderData> lastResult = result.getValue();
        if (running || (lastResult != null && lastResult.status == RecorderResult.Status.RUNNING)) {
            logger.warn("RecorderViewModel already in running");
        } else {
            this.startTime = startTime;
            running = true;
            startRecording(fileInfoProvider, recordAudioSource, audioSource, videoInput);
        }
        return result;
    }

    @Override
    public synchronized void stop() {
        logger.trace("");
        recorder.stop();
    }

    @Override
    public void close() throws IOException {
        logger.trace("+");
        stop();
        logger.trace("-");
    }

    @Override
    public void onFormat(int type, @NonNull VideoFormat format) {
        // Reads the field once so a concurrent setSources cannot make it null between the check
        // and the call.
        VideoInput input = videoInput;
        if (input != null) {
            input.onFormat(type, format);
        }
    }

    @Override
    public void onBuffer(int type, @NonNull VideoBufferInfo info, ByteBuffer bb) {
        VideoInput input = videoInput;
        if (input != null) {
            input.onBuffer(type, info, bb);
        }
    }

    @Override
    public void onFormat(@NonNull AudioFormat format) {

    }

    @Override
    public void onAudioBuffer(@NonNull AudioBufferInfo info, ByteBuffer bb) {

    }
}
