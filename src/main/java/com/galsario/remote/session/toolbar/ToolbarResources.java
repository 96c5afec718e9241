/*
 * Defines the value objects that carry toolbar resource state and the callbacks that deliver them.
 * A ValueNotifier holds the latest value of one type and fans each new value out to its registered
 * callbacks, replaying the current value to late subscribers. DelegatingBooleanCallback does the
 * same for a single boolean listener that may be attached after values arrive. The resource
 * classes hold public final fields set once in their constructors, and most pair a requesting flag
 * and a requested value with a current value.
 */
package com.galsario.remote.session.toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.session.AudioPolicyContract;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface ToolbarResources {
    /**
     * Receives one non-null value per notification; AnnotationToolbarItem implements it to redraw
     * its icon.
     */
    interface ValueCallback<T> {
        void onValue(@NonNull T value);
    }

    /**
     * Itself a ValueCallback, so a producer can push values into it and it forwards them to every
     * registered callback. The last value is kept so callbacks added later still receive it.
     */
    class ValueNotifier<T> implements ValueCallback<T> {
        private final Logger log = LoggerFactory.getLogger("ST-Toolbar");
        /**
         * Every add, remove and snapshot below locks this list.
         */
        private final Vector<ValueCallback<T>> callbacks = new Vector<>();
        /**
         * Null until the first onValue; addCallback replays it only when it is non-null.
         */
        private T value = null;

        /**
         * Null callbacks are ignored. A non-null one is added and, if a value is already held,
         * called with it at once on the caller's thread.
         */
        public void addCallback(ValueCallback<T> cb) {
            log.trace("cb:{}", cb);
            if (cb != null) {
                synchronized (callbacks) {
                    callbacks.add(cb);
                }
                if (value != null) {
                    cb.onValue(value);
                }
            }
        }

        public T getValue() {
            return value;
        }

        @Override
        public void onValue(@NonNull final T value) {
            // The value is stored before dispatch, so a callback that reads getValue, or one added
            // during dispatch, sees the new value.
            this.value = value;
            Object[] cbs;
            synchronized (callbacks) {
                // Dispatch iterates a snapshot, so callbacks that add or remove callbacks during
                // onValue change the list for the next value only and don't disturb this loop.
                cbs = callbacks.toArray();
            }
            for (Object cb : cbs)
                ((ValueCallback<T>) cb).onValue(value);
        }

        /**
         * Null is ignored; removing a callback that was never added leaves the list unchanged.
         */
        public void removeCallback(ValueCallback<T> cb) {
            log.trace("cb:{}", cb);
            if (cb == null) {
                return;
            }
            synchronized (callbacks) {
                callbacks.remove(cb);
            }
        }


    }

    interface BooleanCallback {

        void onValue(boolean value);

        /**
         * Remembers the last boolean it received so a delegate set later gets it at once; with no
         * delegate, values are only cached.
         */
        class DelegatingBooleanCallback implements BooleanCallback {

            /**
             * Null until the first onValue, which is how setDelegate knows whether there is
             * anything to replay.
             */
            private Boolean cachedValue;
            private BooleanCallback delegate;

            public DelegatingBooleanCallback() {
            }

            public DelegatingBooleanCallback(BooleanCallback callback) {
                this.delegate = callback;
            }

            @Override
            public void onValue(boolean value) {
                cachedValue = value;
                if (delegate != null) {
                    delegate.onValue(value);
                }
            }

            public void setDelegate(BooleanCallback callback) {
                // Assigns first, so passing null detaches the current delegate; a non-null
                // delegate is immediately given the cached value, if any. Example: onValue(true)
                // with no delegate, then setDelegate(cb) calls cb.onValue(true).
                if ((delegate = callback) != null) {
                    if (cachedValue != null) {
                        callback.onValue(cachedValue);
                    }
                }
            }
        }

    }

    class VideoResource {

        public final boolean requesting;
        @Nullable
        public final Integer request;
        @Nullable
        public final int quality;
        public final boolean trueMonitorFeature;
        public final int monitorTrialStatus;
        public final int videoTrialStatus;

        public VideoResource(boolean requesting, Integer request, int quality, boolean trueMonitorFeature, int monitorTrialStatus, int videoTrialStatus) {
            this.requesting = requesting;
            this.request = request;
            this.quality = quality;
            this.trueMonitorFeature = trueMonitorFeature;
            this.monitorTrialStatus = monitorTrialStatus;
            this.videoTrialStatus = videoTrialStatus;
        }

        /**
         * trueMonitorFeature is printed last, under the label featTrueMonitor.
         */
        @Override
        public String toString() {
            return "VideoResource{" +
                    "requesting=" + requesting +
                    ", request=" + request +
                    ", quality=" + quality +
                    ", monitorTrialStatus=" + monitorTrialStatus +
                    ", videoTrialStatus=" + videoTrialStatus +
                    ", featTrueMonitor=" + trueMonitorFeature +
                    '}';
        }
    }

    /**
     * The policy is required non-null, while the requested and current formats may each be null.
     */
    class AudioResource {

        public final boolean requesting;
        @Nullable
        public final AudioFormat request;
        @Nullable
        public final AudioFormat format;
        @NonNull
        public final AudioPolicyContract.Policy policy;

        public final int trialStatus;

        public AudioResource(boolean requesting, @Nullable AudioFormat request, @Nullable AudioFormat format, @NonNull AudioPolicyContract.Policy policy, final int trialStatus) {
            this.requesting = requesting;
            this.request = request;
            this.format = format;
            this.policy = policy;
            this.trialStatus = trialStatus;
        }

        @Override
        public String toString() {
            return "AudioResource{" +
                    "requesting=" + requesting +
                    ", request=" + request +
                    ", format=" + format +
                    ", policy=" + policy +
                    ", trialStatus=" + trialStatus +
                    '}';
        }
    }


    /**
     * Annotation state pushed to AnnotationToolbarItem; annMode selects the active icon and
     * viewonlyMode the view-only one.
     */
    class AnnotationResource {
        public final boolean requesting;

        public final Integer request;

        public final Integer annMode;
        public final Integer viewonlyMode;

        public AnnotationResource(boolean requesting,
                                  Integer request,
                                  Integer annMode, Integer viewonlyMode) {
            this.requesting = requesting;
            this.request = request;
            this.annMode = annMode;
            this.viewonlyMode = viewonlyMode;
        }

        /**
         * Compares with equals on a boxed 1 rather than unboxing annMode, so a null annMode
         * returns false instead of throwing. Example: annMode 2 gives false here and true from
         * isAnnotationModeTwo.
         */
        public boolean isAnnotationModeOne() {
            return Integer.valueOf(1).equals(annMode);
        }

        public boolean isAnnotationModeTwo() {
            return Integer.valueOf(2).equals(annMode);
        }


        @Override
        public String toString() {
            return "AnnotationResource{" +
                    "requesting=" + requesting +
                    ", request=" + request +
                    ", annMode=" + annMode +
                    ", viewonlyMode=" + viewonlyMode +
                    '}';
        }
    }

    /**
     * Frame-rate state: the requested rate, the current fps, and optional max and limit values.
     */
    class FpsResource {
        public final boolean requesting;

        @Nullable
        public final Integer request;
        public final Integer fps;

        @Nullable
        public final Integer max;

        @Nullable
        public final Integer limit;

        public final int frameRateTrialStatus;


        public FpsResource(boolean requesting, Integer request,
                           Integer fps, @Nullable Integer max,
                           @Nullable Integer limit,
                           final int frameRateTrialStatus) {
            this.requesting = requesting;
            this.request = request;
            this.fps = fps;
            this.max = max;
            this.limit = limit;
            this.frameRateTrialStatus = frameRateTrialStatus;
        }

        @Override
        public String toString() {
            return "FpsResource{" +
                    "requesting=" + requesting +
                    ", request=" + request +
                    ", fps=" + fps +
                    ", max=" + max +
                    ", frameRateTrialStatus" + frameRateTrialStatus +
                    '}';
        }
    }

    /**
     * OptionResource, ToggleResource and SwitchResource share one shape: a requesting flag, a
     * requested Boolean and a response Boolean, either of which may be null.
     */
    class OptionResource {
        public final boolean requesting;

        @Nullable
        public final Boolean request;

        @Nullable
        public final Boolean response;

        public OptionResource(boolean requesting, @Nullable Boolean request, @Nullable Boolean response) {
            this.requesting = requesting;
            this.request = request;
            this.response = response;
        }
    }


    class ToggleResource {
        public final boolean requesting;
        @Nullable
        public final Boolean request;
        @Nullable
        public final Boolean response;

        public ToggleResource(boolean requesting, @Nullable Boolean request, @Nullable Boolean response) {

            this.requesting = requesting;
            this.request = request;
            this.response = response;
        }

    }

    class PairResource {
        @Nullable
        public final Boolean first;
        @Nullable
        public final Boolean second;


        public PairResource(@Nullable Boolean first, @Nullable Boolean second) {
            this.first = first;
            this.second = second;
        }
    }

    class ModeResource {
        public final int mode;

        public ModeResource(int mode) {
            this.mode = mode;
        }
    }

    class StatusResource {
        public final boolean active;
        public final int status;

        public StatusResource(boolean active, int status) {
            this.active = active;
            this.status = status;
        }
    }

    class SwitchResource {
        public final boolean requesting;
        @Nullable
        public final Boolean request;
        @Nullable
        public final Boolean response;


        public SwitchResource(boolean requesting, @Nullable Boolean request, @Nullable Boolean response) {
            this.requesting = requesting;
            this.request = request;
            this.response = response;
        }
    }

    class TouchModeResource {

        @Nullable
        public final SessionEventHandler.TouchMode touchMode;

        public TouchModeResource(@Nullable SessionEventHandler.TouchMode touchMode) {
            this.touchMode = touchMode;

        }

        @Override
        public String toString() {
            return "TouchModeResource{" +
                    ", touchMode=" + touchMode +
                    '}';
        }
    }

}
