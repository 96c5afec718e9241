package com.galsario.remote.video;

import android.content.Context;

/**
 * The screen a video output is shown in: it adds the output's view to its layout and removes it
 * again.
 */
public interface VideoHost {
    Context getContext();

    void addOutput(VideoFrameListener output);

    void removeOutput(VideoFrameListener output);
}
