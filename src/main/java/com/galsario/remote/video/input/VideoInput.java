package com.galsario.remote.video.input;

import com.galsario.recorder.RecorderOutput;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.stream.VideoSink;

/**
 * A video stream as the recorder reads it: frames pushed in as a sink come out as the recorder's
 * output.
 */
public interface VideoInput extends VideoSink, RecorderOutput<VideoFormat, VideoBufferInfo> {
}
