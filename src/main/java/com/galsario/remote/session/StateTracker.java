/*
 * Tracks a set of session flags and reports one derived availability value to a listener whenever
 * that value flips. Each setter acts only when its flag actually changes. It then recomputes
 * evaluate and passes the result to updateAndNotify, which calls the listener only if the result
 * differs from the one last reported. isAvailable and isAlternateAvailable are separate checks,
 * computed on demand and never sent to the listener.
 */
package com.galsario.remote.session;

import com.galsario.remote.utils.ObjectUtils;

public class StateTracker {
    private final StateListener listener;
    private boolean active;
    private int level = 0;
    private boolean forced;
    private boolean ready;
    private boolean loaded;
    private boolean connected;
    private boolean paused;
    /**
     * The last value given to the listener. It starts false, so an initial false result is never
     * reported and the first true one is.
     */
    private boolean notified;
    private boolean locked;
    private Boolean lastResult;

    public StateTracker(StateListener listener) {
        this.listener = listener;
    }

    /**
     * Reads only active, level, forced and connected. Example: active true, level 1 and connected
     * false give false unless forced is set; setConnected(true) then makes the result true.
     */
    private boolean evaluate() {
        boolean candidate = (active && level == 1);
        if (forced) {
            return candidate;
        }
        return candidate && connected;
    }

    private StateTracker updateAndNotify(boolean update) {
        if (notified != update) {
            notified = update;
            // A null listener is allowed; the state still updates.
            if (listener != null) {
                listener.onStateChanged(update);
            }
        }
        return this;
    }

    public StateTracker setLevel(int level) {
        if (this.level != level) {
            this.level = level;
            updateAndNotify(evaluate());
        }
        return this;
    }

    public StateTracker setLocked(boolean locked) {
        if (this.locked != locked) {
            this.locked = locked;
            updateAndNotify(evaluate());
        }
        return this;
    }

    public boolean isAvailable() {
        if (forced) {
            return true;
        }

        return connected && loaded && locked;
    }

    public StateTracker setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            updateAndNotify(evaluate());
        }
        return this;
    }

    public boolean isAlternateAvailable() {
        if (forced) {
            return true;
        }
        return connected && ready && paused;
    }

    public StateTracker setForced(boolean forced) {
        if (this.forced != forced) {
            this.forced = forced;
            updateAndNotify(evaluate());
        }

        return this;
    }

    public StateTracker setLoaded(boolean loaded) {
        if (this.loaded != loaded) {
            this.loaded = loaded;
            updateAndNotify(evaluate());
        }
        return this;
    }

    public StateTracker setReady(boolean ready) {
        if (this.ready != ready) {
            this.ready = ready;
            updateAndNotify(evaluate());
        }
        return this;
    }

    /**
     * Returns true only on the first call, when no result has been stored yet; each call stores
     * the given result.
     */
    public boolean updateLastResult(boolean result) {
        boolean firstRun = (lastResult == null);
        if (!ObjectUtils.equals(result, lastResult)) {
            this.lastResult = result;
        }
        return firstRun;
    }

    public StateTracker setConnected(boolean connected) {
        if (this.connected != connected) {
            this.connected = connected;
            updateAndNotify(evaluate());
        }
        return this;
    }

    public StateTracker setPaused(boolean paused) {
        if (this.paused != paused) {
            this.paused = paused;
            updateAndNotify(evaluate());
        }
        return this;
    }

    public interface StateListener {
        void onStateChanged(boolean available);
    }
}
