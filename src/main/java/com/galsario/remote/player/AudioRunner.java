/*
 * Runs PCM audio playback on a named thread task, and is marked deprecated. The public constructor
 * hands a fresh AudioPlaybackTask to the NamedTask superclass. When run, the task builds an
 * AudioTrack from the settings in a new AudioFormatBean, starts it, and then spins until its
 * thread is interrupted. It then stops and releases the track. setHighQuality only changes the
 * buffer multiplier that the task reads while building the track.
 */
package com.galsario.remote.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.utils.thread.ThreadUtils;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class AudioRunner extends ThreadUtils.NamedTask {
    private static final Logger log = LoggerFactory.getLogger("ST-Audio");

    /**
     * Wraps a new AudioPlaybackTask with a null result; this is the only public way to create a
     * runner.
     */
    public AudioRunner() {
        this(new AudioPlaybackTask(), null, "AudioRunner");
    }

    /**
     * Casts the task's runnable to AudioPlaybackTask. The new multiplier only applies if this is
     * called before run() reaches configureTrack, since the track is sized there.
     */
    public void setHighQuality(boolean enable) {
        if (getRunnable() != null) {
            ((AudioPlaybackTask) getRunnable()).applyHighQuality(enable);
        }
    }

    private AudioRunner(Runnable runnable, Object result, String name) {
        super(runnable, result, name);
    }

    private AudioRunner(@NonNull Callable callable, String name) {
        super(callable, name);
    }

    private static class AudioPlaybackTask implements Runnable {
        private AudioTrack audioTrack;
        /**
         * Factor applied to the platform minimum buffer size; applyHighQuality switches it between
         * 2 and 4.
         */
        private int bufferMult = 2;

        private long durationMs;
        private int channelCount;

        public AudioPlaybackTask() {
            audioTrack = null;
        }

        private void configureTrack() {
            AudioFormatBean audioFormat = new AudioFormatBean();
            durationMs = audioFormat.getDuration();
            channelCount = audioFormat.getChannelCount();

            final int sampleRate = audioFormat.getSampleRate();
            final int channels = audioFormat.getChannelCount() == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            final int encoding = AudioFormat.ENCODING_PCM_16BIT;
            log.info("sampleRate:{}, channelConfig:{}, audioFormat:{}", sampleRate, channels, encoding);
            try {
                final int minSize = AudioTrack.getMinBufferSize(sampleRate, channels, encoding);
                // For example, a minimum of 3840 bytes gives a 7680-byte buffer normally and 15360
                // bytes in high quality.
                final int bufferSize = minSize * bufferMult;
                // If construction throws, the error is only logged and audioTrack stays null, so
                // run() fails at play() and lands in its generic catch.
                this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channels, encoding, bufferSize, AudioTrack.MODE_STREAM);
            } catch (Exception e) {
                log.error("Exception:{}", e);
            }
        }

        private void applyHighQuality(boolean enable) {
            bufferMult = enable ? 4 : 2;
        }

        @Override
        public void run() {
            log.debug("+");
            try {
                configureTrack();
                audioTrack.play();
                final short[] buffer = new short[(int) (durationMs * channelCount)];
                // The loop body is empty, so the thread stays busy until another thread interrupts
                // it.
                while (!Thread.currentThread().isInterrupted()) {
                    // runs until the thread is interrupted
                }
            } catch (UnsupportedOperationException e) {
                log.info("use native audio instead");
            } catch (Exception e) {
                log.error("Exception:{}", e);
            } finally {
                // Runs on every exit path, so a track that was built is always stopped and
                // released; a failure there is only logged.
                try {
                    if (audioTrack != null) {
                        audioTrack.stop();
                        audioTrack.release();
                    }
                } catch (Exception e) {
                    log.error("Exception:{}", e);
                }
            }
            log.debug("-");
        }
    }
}
