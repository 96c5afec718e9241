package com.galsario.remote.audio;

import com.galsario.recorder.RecorderOutput;

/**
 * A session audio stream as the recorder reads it.
 */
public interface AudioSource extends RecorderOutput<AudioFormat, AudioBufferInfo> {
}
