package com.galsario.media.video;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for the single-thread handlers the renderers post their work to.
 */
final class HandlerUtils {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    private HandlerUtils() {
    }

    /**
     * Blocks until every task posted to handler before this call has run. Returns at once when
     * called on the handler's own thread, which would otherwise wait for itself.
     */
    static void waitForIdle(Handler handler) {
        if (handler.getLooper() == Looper.myLooper()) {
            return;
        }
        CountDownLatch latch = new CountDownLatch(1);
        if (!handler.post(latch::countDown)) {
            return;
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            LOG.warn("waitForIdle interrupted");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Lets the queued tasks run, then ends the handler's thread.
     */
    static void release(Handler handler) {
        handler.getLooper().quitSafely();
    }
}
