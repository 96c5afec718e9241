package com.galsario.remote.session;

import androidx.annotation.Nullable;

/**
 * The session's video quality: the level asked for (request), the level in use (mode), whether a
 * request is under way and the result of the last one.
 */
public interface VideoQualityState {
    enum ResourceState {
        LOADING,
        IDLE
    }

    interface Controller {
        /**
         * Asks the remote side; 0 when the request went out, else why not.
         */
        int transform(int quality);
    }

    class Resource {
        public final ResourceState state;
        @Nullable
        public final Integer request;
        @Nullable
        public final Integer mode;
        public final int result;

        private Resource(ResourceState state, @Nullable Integer request, @Nullable Integer mode, int result) {
            this.state = state;
            this.request = request;
            this.mode = mode;
            this.result = result;
        }

        public static Resource idleInMode(@Nullable Integer request, int mode) {
            return new Resource(ResourceState.IDLE, request, mode, 0);
        }

        public static Resource loading(int request, @Nullable Integer mode) {
            return new Resource(ResourceState.LOADING, request, mode, 0);
        }

        public static Resource idle(int request, @Nullable Integer mode, int result) {
            return new Resource(ResourceState.IDLE, request, mode, result);
        }
    }
}
