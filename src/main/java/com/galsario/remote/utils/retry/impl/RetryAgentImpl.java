/*
 * Drives retries on an Android Handler. scheduleRetry asks the strategy for a delay and posts
 * retryRunnable after it. When the runnable fires, it counts the retry and either calls the
 * listener's onRetry or, if the constraint refuses, schedules again. Status moves from UNINT to
 * INIT on reset, to STARTED on scheduleRetry and to STOPPED on stop. Since UNINT and STOPPED both
 * reject scheduleRetry, reset must come first. When the strategy has no delay left, the listener
 * gets onMaxRetries.
 */
package com.galsario.remote.utils.retry.impl;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import retry.RetryAgent;
import retry.RetryStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetryAgentImpl implements RetryAgent {
    private final Logger                logger       = LoggerFactory.getLogger("ST-WS");
    private final Handler               handler;
    private       Status                status       = Status.UNINT;
    private final RetryStrategy         strategy;
    private       RetryConstraint       constraint;
    private       volatile RetryCallback listener;
    // Runnable for reconnection
    private final Runnable              retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts the attempt before the constraint check, so refused attempts also use up the
            // strategy's retries.
            long retryCount = strategy.incrementCount();

            if (constraint != null && !constraint.check()) {
                logger.warn("Constraint not permit, skip retry:({})", retryCount);
                scheduleRetry();
                return;
            }

            if (listener != null)
                listener.onRetry(retryCount);
        }
    };

    public RetryAgentImpl(Handler handler, @NonNull RetryStrategy strategy) {
        this.handler = handler;
        this.strategy = strategy;
    }

    private boolean isInit() {
        return Status.INIT == status;
    }

    private boolean isStarted() {
        return Status.STARTED == status;
    }

    private boolean isInactive() {
        return Status.STOPPED == status ||
               Status.UNINT   == status;
    }

    private void setStatus(@NonNull Status status) {
        if (this.status != status) {
            this.status = status;
            logger.trace("--> status:{}", status);
        }
    }

    @Override
    public void setConstraint(RetryConstraint constraint) {
        this.constraint = constraint;
    }

    @Override
    public void setListener(RetryCallback listener) {
        this.listener = listener;
    }

    @Override
    public long scheduleRetry() {
        if (isInactive()) {
            logger.warn("RetryAgent IllegalState:{}", status);
            return -1;
        }

        // Removing the pending runnable first keeps at most one retry of this agent queued on the
        // Handler.
        handler.removeCallbacks(retryRunnable);
        long delay = strategy.nextDelay();
        if (delay != -1) {
            handler.postDelayed(retryRunnable, delay);
            logger.info("RetryAgent delay {} ms to reconnect", delay);
        } else {
            logger.warn("had reach the Maximum number of retries");
            if (listener != null)
                listener.onMaxRetries();

            // -2 tells callers the limit was hit, as distinct from -1 for an inactive agent; the
            // status still becomes STARTED.
            delay = -2;
        }

        setStatus(Status.STARTED);
        return delay;
    }

    @Override
    public synchronized void reset() {
        logger.trace("");
        handler.removeCallbacks(retryRunnable);
        strategy.reset();
        setStatus(Status.INIT);
    }

    @VisibleForTesting
    public Status getStatus() {
        return status;
    }

    @Override
    public synchronized void stop() {
        if (isInactive()) {
            return;
        }
        // Only STARTED moves to STOPPED; an INIT agent stays INIT.
        if (!isStarted()) {
            logger.trace(" RetryAgent hasn't started yet, status:{}, skip stop", status);
            return;
        }

        handler.removeCallbacks(retryRunnable);
        setStatus(Status.STOPPED);
    }

    @VisibleForTesting
    public enum Status {
        UNINT,      // 未初始化
        INIT,       // 已初始化
        STARTED,    // 重復連線流程已啟動
        STOPPED,    // 重復連線流程已停止
    }
}
