/*
 * Describes the frame-rate state a session publishes and the controller that asks the remote side
 * for a new rate. State is an immutable snapshot made only through its three factories: LOADING
 * while a request is under way, IDLE with the request's outcome, or IDLE with a known rate and
 * result 0. equals and hashCode cover all seven fields.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectUtils;

/**
 * The session's frame rate: the rate asked for (request), the rate in use (fps), the caps of the
 * policy (maxFps) and of the features (featMax), the result of the last request, and whether the
 * rate is to be restored later.
 */
public interface FpsState {
    enum LoadState {
        LOADING,
        IDLE
    }

    interface Controller {
        /**
         * Asks the remote side; 0 when the request went out, else why not.
         */
        int applyFps(int fps);
    }

    class State {
        public final LoadState state;
        @Nullable
        public final Integer request;
        @Nullable
        public final Integer fps;
        @Nullable
        public final Integer maxFps;
        @Nullable
        public final Integer featMax;
        public final int result;
        @Nullable
        public final Boolean needRestore;

        /**
         * Private, so each State comes from a factory that fixes its load state. Only createIdle
         * takes a result; the other two set it to 0.
         */
        private State(LoadState state, @Nullable Integer request, @Nullable Integer fps, @Nullable Integer maxFps,
                      @Nullable Integer featMax, int result, @Nullable Boolean needRestore) {
            this.state = state;
            this.request = request;
            this.fps = fps;
            this.maxFps = maxFps;
            this.featMax = featMax;
            this.result = result;
            this.needRestore = needRestore;
        }

        /**
         * fps is an int boxed here, so it is never null in this snapshot, while request and
         * needRestore may be.
         */
        public static State createIdleWithLimits(@Nullable Integer request, int fps, @Nullable Integer maxFps,
                                                 @Nullable Integer featMax, @Nullable Boolean needRestore) {
            return new State(LoadState.IDLE, request, fps, maxFps, featMax, 0, needRestore);
        }

        /**
         * request is an int, so a loading State always carries the rate asked for.
         */
        public static State createLoading(int request, @Nullable Integer fps, @Nullable Integer maxFps,
                                          @Nullable Integer featMax, boolean needRestore) {
            return new State(LoadState.LOADING, request, fps, maxFps, featMax, 0, needRestore);
        }

        public static State createIdle(int request, @Nullable Integer fps, @Nullable Integer maxFps,
                                       @Nullable Integer featMax, int result, boolean needRestore) {
            return new State(LoadState.IDLE, request, fps, maxFps, featMax, result, needRestore);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof State)) return false;
            State other = (State) o;
            // The int fields are compared with ==, the boxed ones through ObjectUtils.equals. Two
            // States built from equal numbers therefore match even when their Integer objects
            // differ.
            return state == other.state && result == other.result && ObjectUtils.equals(request, other.request)
                    && ObjectUtils.equals(fps, other.fps) && ObjectUtils.equals(maxFps, other.maxFps)
                    && ObjectUtils.equals(featMax, other.featMax) && ObjectUtils.equals(needRestore, other.needRestore);
        }

        @Override
        public int hashCode() {
            // Hashes the same seven fields equals compares, keeping the two consistent.
            return ObjectUtils.hash(state, request, fps, maxFps, featMax, result, needRestore);
        }
    }
}
