/*
 * Base class for one step of the session builder. Subclasses do their work in connect and bracket
 * it with doStart and doStop. The idle flag makes a repeated doStart or doStop a no-op, so a step
 * can call doStart again without moving its start time. doStop records the result and timing, runs
 * tracking against the context's current error and server bean, then notifies the listener, which
 * also gates progress through canProceed.
 */
package com.galsario.remote.session.builder.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.session.TrackingContext;
import com.galsario.remote.session.builder.BuildErrors;
import com.galsario.remote.utils.AuthKeyUtils;
import com.galsario.remote.utils.CategoryUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConnStateTask {
    /**
     * canStart is consulted through canProceed; onStateEnd fires once for each doStop that gets
     * past the idle guard.
     */
    public interface ConnStateListener {
        boolean canStart(@NonNull ConnStateTask state);
        void onStateEnd(@NonNull ConnStateTask state, boolean success);
    }

    private final Logger log    = LoggerFactory.getLogger("ST-SessionBuilder");
    private       long  startTime;
    private       long  endTime;
    private       long  duration = 0;
    private boolean result = false;
    /**
     * Starts true; doStart clears it and doStop sets it again, and both guards depend on it.
     */
    private boolean idle   = true;

    private final ConnStateListener listener;

    public ConnStateTask(ConnStateListener listener) {
        this.listener = listener;
    }

    public abstract void connect(ConnTaskContext connContext);

    public abstract String getName();

    protected final boolean canProceed() {
        // With no listener the answer is false.
        return listener != null ? listener.canStart(this) : false;
    }

    protected final void doStart(@NonNull ConnTaskContext connContext) {
        log.trace("mIsIdle:{}", idle);

        if (!idle) {
            log.warn("[{}] doStart skipped, has already started", getName());
            return;
        }

        setIdle(false);
        this.startTime = System.currentTimeMillis();
    }

    protected final void doStop(@NonNull ConnTaskContext connContext, boolean success) {
        log.trace("mIsIdle:{}", idle);

        if (idle) {
            log.warn("[{}] doStop skipped, has already stopped", getName());
            return;
        }

        setIdle(true);
        setResult(success);
        this.endTime = System.currentTimeMillis();
        // Covers one start and stop pair only; the next doStart overwrites the start time and the
        // next stop replaces this value.
        setDuration(endTime - startTime);
        // Tracking reads the error already set on the context, so subclasses call setError before
        // doStop.
        track(connContext.getTrackingData(), connContext.getErrorType(), connContext.getServerBean(), connContext.isReconnect());
        if (listener != null) {
            listener.onStateEnd(this, success);
        }
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void reset() {
    }

    public abstract void release();

    public final long getDuration() {
        return duration;
    }

    private final void setDuration(long duration) {
        this.duration = duration;
    }

    public final boolean getResult() {
        return result;
    }

    private final void setResult(boolean result) {
        if (this.result != result) {
            this.result = result;
            log.trace("ConnState Change result --> {}", result);
        }
    }

    public final long getStartTime() {
        return startTime;
    }

    public final long getEndTime() {
        return endTime;
    }

    public final boolean isIdle() {
        return idle;
    }

    protected final void setIdle(boolean idle) {
        if (this.idle != idle) {
            this.idle = idle;
            log.trace("ConnState Change Idle status --> {}", idle);
        }
    }

    protected void fillTracking(@NonNull TrackingContext tracking,
                                @NonNull ServerBean serverBean) {

    }

    protected void onError(@NonNull TrackingContext tracking,
                           @NonNull BuildErrors.BuilderError errorType) {

    }

    /**
     * fillTracking runs on every stop. onError runs only on a first connect whose error is not
     * null, cancel or ERROR_NONE.
     */
    private final void track(@NonNull TrackingContext tracking,
                             @NonNull BuildErrors.BuilderError errorType,
                             @Nullable ServerBean serverBean,
                             boolean isReconnect) {
        fillTracking(tracking, serverBean);

        if (errorType == null || BuildErrors.BuilderError.ERROR_CONNECT_BUILDER_CANCEL == errorType) {
            log.trace("ConnState skip tracking, no match error type:{}", errorType);
            return;
        }

        if (!isReconnect && BuildErrors.BuilderError.ERROR_NONE != errorType) {
            onError(tracking, errorType);
        }
    }

    public static AuthKeyUtils.AuthKey.AuthType getAuthType(@NonNull ServerBean serverBean) {
        final AuthKeyUtils.AuthKey.AuthType authType;
        // RMM is tested first, so a category matching both RMM and share gets AUTH_RMM; anything
        // else falls back to AUTH_SPID.
        if (CategoryUtils.isRmm(serverBean.getCategory())) {
            authType = AuthKeyUtils.AuthKey.AuthType.AUTH_RMM;
        } else if (CategoryUtils.isShare(serverBean.getCategory())) {
            authType = AuthKeyUtils.AuthKey.AuthType.AUTH_SHARE;
        } else {
            authType = AuthKeyUtils.AuthKey.AuthType.AUTH_SPID;
        }
        return authType;
    }
}
