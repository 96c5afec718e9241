/*
 * Declares value types and constants for audio policy and audio resource state. AudioResource is a
 * snapshot of a requested and a current AudioFormat, with a loading or idle state, an optional
 * background flag and an error code. Policy collects per-session limits and flags. In both classes
 * every setter stores the value and returns true only when it differs from the current one;
 * repeating the current value returns false. equals and hashCode cover every field, with
 * ObjectUtils handling the nullable ones. AudioFormatResolver is the callback shape for turning a
 * feature format and an optional limit into an int.
 */
package com.galsario.remote.session;

import com.galsario.remote.audio.AudioFormat;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import com.galsario.remote.utils.ObjectUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface AudioPolicyContract {
    int LEVEL_NONE = 0;
    int LEVEL_LOW = 1;
    int LEVEL_MID = 2;
    int LEVEL_HIGH = 3;
    int LEVEL_MAX = 4;

    int FEATURE_NONE = 0;
    int FEATURE_BASIC = 1;
    int FEATURE_FULL = 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface PolicyDef {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface FormatDef {
    }

    enum AudioResourceState {
        LOADING,
        IDLE
    }

    /**
     * The constructor is private, so instances come only from the three static factories; every
     * field except error is final.
     */
    class AudioResource {
        @Nullable
        public final AudioFormat request;
        @Nullable
        public final AudioFormat format;
        public final AudioResourceState state;
        @Nullable
        public final Boolean background;
        /**
         * The one mutable field; it takes part in both equals and hashCode.
         */
        private int error;

        private AudioResource(AudioResourceState state, AudioFormat request, AudioFormat format, int error, Boolean background) {
            this.state = state;
            this.request = request;
            this.format = format;
            this.error = error;
            this.background = background;
        }

        /**
         * The only factory that takes an explicit error code; the other two always start at 0.
         */
        public static AudioResource idle(AudioFormat request, AudioFormat format, int error, Boolean background) {
            return new AudioResource(AudioResourceState.IDLE, request, format, error, background);
        }

        public static AudioResource idleNoError(AudioFormat request, AudioFormat format, Boolean background) {
            return new AudioResource(AudioResourceState.IDLE, request, format, 0, background);
        }

        /**
         * The background parameter is a primitive boolean, so a loading resource always has a
         * non-null background, while the idle factories accept null.
         */
        public static AudioResource loading(AudioFormat request, AudioFormat current, boolean background) {
            return new AudioResource(AudioResourceState.LOADING, request, current, 0, background);
        }

        public int getError() {
            return error;
        }

        /**
         * Returns true only if the code changed; for example, error 0 then setError(5) gives true,
         * and a second setError(5) gives false.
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
            AudioResource that = (AudioResource) o;
            // The state enum is compared by identity, and the nullable formats and background flag
            // go through ObjectUtils.equal.
            return error == that.error &&
                    state == that.state &&
                    ObjectUtils.equal(request, that.request) &&
                    ObjectUtils.equal(format, that.format) &&
                    ObjectUtils.equal(background, that.background);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(state, request, format, error, background);
        }

        @Override
        public String toString() {
            return "Resource{" +
                    "state=" + state +
                    ", request=" + request +
                    ", format=" + format +
                    ", background=" + background +
                    ", error=" + error +
                    '}';
        }
    }

    /**
     * Mutable limits for one session: only hasAudio2 is fixed at construction, both maxima start
     * as null, and both flags start as false.
     */
    class Policy {
        public final boolean hasAudio2;
        /**
         * Stays null until setPolicyMax is given a value, and it can be set back to null.
         */
        @Nullable
        private Integer policyMax;
        @Nullable
        private Integer featMax;

        private boolean concurrentLimited;
        private boolean muted;

        public Policy(boolean hasAudio2) {
            this.hasAudio2 = hasAudio2;
        }

        @Nullable
        public Integer getFeatMax() {
            return featMax;
        }

        @Nullable
        public Integer getPolicyMax() {
            return policyMax;
        }

        public boolean isConcurrentLimited() {
            return concurrentLimited;
        }

        public boolean isMuted() {
            return muted;
        }

        public boolean setConcurrentLimited(boolean concurrentLimited) {
            if (this.concurrentLimited != concurrentLimited) {
                this.concurrentLimited = concurrentLimited;
                return true;
            }

            return false;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Policy policy = (Policy) o;
            return hasAudio2 == policy.hasAudio2 &&
                    concurrentLimited == policy.concurrentLimited &&
                    muted == policy.muted &&
                    ObjectUtils.equal(policyMax, policy.policyMax) &&
                    ObjectUtils.equal(featMax, policy.featMax);
        }

        /**
         * Stores the value and returns true only when ObjectUtils.equal reports it differs from
         * the current one; setPolicyMax follows the same rule.
         */
        public boolean setFeatMax(@Nullable Integer featMax) {
            if (!ObjectUtils.equal(this.featMax, featMax)) {
                this.featMax = featMax;
                return true;
            }

            return false;
        }

        public boolean setMuted(boolean muted) {
            if (this.muted != muted) {
                this.muted = muted;
                return true;
            }

            return false;
        }

        public boolean setPolicyMax(@Nullable Integer policyMax) {
            if (!ObjectUtils.equal(this.policyMax, policyMax)) {
                this.policyMax = policyMax;
                return true;
            }

            return false;
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(hasAudio2, policyMax, featMax, concurrentLimited, muted);
        }

        @Override
        public String toString() {
            return "Policy{" +
                    "hasAudio2=" + hasAudio2 +
                    ", policyMax=" + policyMax +
                    ", featMax=" + featMax +
                    ", concurrentLimited=" + concurrentLimited +
                    ", muted=" + muted +
                    '}';
        }
    }

    /**
     * resolveFormat receives a non-null feature format and an optional numeric limit and returns
     * an int, and setBackground reports its outcome as a boolean.
     */
    interface AudioFormatResolver {
        int resolveFormat(@NonNull AudioFormat feature, @Nullable Integer limit);

        boolean setBackground(boolean background);
    }
}
