/*
 * Asks its listener for a key frame after a set number of non-key frames in a row; any key frame
 * restarts the count.
 */
package com.galsario.remote.video.recorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntervalIdrController implements IdrController {

    private final Logger LOG = LoggerFactory.getLogger("ST-Video");

    private int counter;
    private int interval;
    private boolean paused = false;
    private IdrListener listener;

    public IntervalIdrController(int interval) {


        // Zero means LONG_INTERVAL (300). Other values, including negatives, are kept as given.
        if (interval == 0) {
            this.interval = IdrController.LONG_INTERVAL;
        } else {
            this.interval = interval;
        }
    }

    @Override
    public void requestKeyFrame() {

        // Calls the listener even while disabled and leaves the counter as it is.
        if (listener != null) {
            listener.onKeyFrameRequested();
        }
    }

    @Override
    public int getInterval() {
        return interval;
    }

    @Override
    public void disable() {
        // Stays paused until reset, which start in VideoOutputPlayer calls.
        paused = true;
    }

    @Override
    public void onFrame(boolean isIdr) {
        if (paused) {
            return;
        }

        if (isIdr) {
            reset();
            return;
        }

        // With interval 30, the 30th non-key frame since the last reset triggers a request and
        // sets the counter back to 0.
        if (++counter % interval == 0) {
            LOG.trace("requestIdr");
            if (listener != null) listener.onKeyFrameRequested();
            counter = 0;
        }
    }


    @Override
    public IdrController setListener(IdrListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void setInterval(int interval) {
        if (interval == 0) {
            this.interval = IdrController.LONG_INTERVAL;
        } else {
            this.interval = interval;
        }
    }


    @Override
    public void reset() {
        LOG.trace("");
        counter = 0;
        paused = false;
    }


}
