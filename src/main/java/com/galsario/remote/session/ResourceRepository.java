/*
 * Contract for a repository that publishes one Resource per kind as LiveData and accepts mode
 * requests and a release. A Resource pairs a loading or idle state with the requested value, the
 * mode and an error code. The factories fill in the state, and all of them except idle() set the
 * error to zero. LiveData observers of observeResource receive these snapshots.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.galsario.remote.utils.ObjectUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ResourceRepository {
    int KIND_FIRST = 0;
    int KIND_SECOND = 1;
    int KIND_THIRD = 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface ResourceStateDef {
    }

    enum ResourceState {
        LOADING,
        IDLE
    }

    class Resource {
        public final ResourceState state;
        @Nullable
        public final Integer request;
        public final Integer mode;
        /**
         * Changed through setError and compared in equals, but left out of hashCode; equal objects
         * still hash alike because the hash uses only fields that equals also compares.
         */
        private int error;

        public Resource(ResourceState state, Integer request, Integer mode, int error) {
            this.state = state;
            this.request = request;
            this.mode = mode;
            this.error = error;
        }

        public static Resource idle(Integer request, Integer mode, int error) {
            return new Resource(ResourceState.IDLE, request, mode, error);
        }

        public static Resource idleInMode(Integer request, int mode) {
            return new Resource(ResourceState.IDLE, request, mode, 0);
        }

        /**
         * The primitive int request is boxed, so a loading resource always has a non-null request.
         */
        public static Resource loading(int request, Integer mode) {
            return new Resource(ResourceState.LOADING, request, mode, 0);
        }

        public int getError() {
            return error;
        }

        /**
         * Returns whether the stored code changed; passing the current code leaves it in place and
         * returns false.
         */
        public boolean setError(int error) {
            if (this.error != error) {
                this.error = error;
                return true;
            }

            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Resource resource = (Resource) o;
            return state == resource.state && error == resource.error && ObjectUtils.equal(request, resource.request) && ObjectUtils.equal(mode, resource.mode);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(state, request, mode);
        }

        @Override
        public String toString() {
            return "Resource{" +
                    "state=" + state +
                    ", request=" + request +
                    ", mode=" + mode +
                    ", error=" + error +
                    '}';
        }
    }

    interface ResultTransformer {
        int transform(int mode);
    }

    LiveData<Resource> observeResource(int kind);

    void request(int mode);

    void release();
}
