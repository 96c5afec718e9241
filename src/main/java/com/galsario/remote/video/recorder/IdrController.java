/*
 * Counts frames and asks a listener for key frames. IntervalIdrController falls back to
 * LONG_INTERVAL when given zero.
 */
package com.galsario.remote.video.recorder;

public interface IdrController {
    int SHORT_INTERVAL = 30;
    int LONG_INTERVAL = 300;

    void reset();

    interface IdrListener {
        void onKeyFrameRequested();
    }

    IdrController setListener(IdrListener listener);

    void onFrame(boolean isIdr);

    int getInterval();

    void setInterval(int interval);

    void disable();

    void requestKeyFrame();
}
