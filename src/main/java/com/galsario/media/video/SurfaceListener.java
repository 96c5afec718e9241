/*
 * Defines the callbacks a component gets as output surfaces are added and removed and as it is
 * started and stopped. An extended form adds rotation changes, clipping, readiness and draw
 * listeners. Three helpers sit beside it: a listener that ignores every call, forwarding wrappers
 * that pass each call to a delegate and do nothing when it is null, and an abstract registry that
 * remembers added surfaces and replays onSurfaceReady for each of them on every draw callback.
 */
package com.galsario.media.video;

import android.graphics.Rect;
import android.view.Surface;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public interface SurfaceListener {
    /**
     * Called when surface removed
     */
    void removeSurface(@NonNull Surface surface);

    /**
     * Called when surface added
     */
    void addSurface(@NonNull Surface surface);

    void start();

    void stop();

    /**
     * Every method ignores its call, for places that need a listener but no behaviour.
     */
    class NoOpSurfaceListener implements SurfaceListener {

        @Override
        public void removeSurface(@NonNull Surface surface) {

        }

        @Override
        public void addSurface(@NonNull Surface surface) {

        }

        @Override
        public void start() {

        }

        @Override
        public void stop() {

        }
    }

    /**
     * Subclasses can override single methods and call super to keep the other calls passing
     * through.
     */
    class ForwardingSurfaceListener implements SurfaceListener {

        final SurfaceListener delegate;

        public ForwardingSurfaceListener(SurfaceListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void removeSurface(@NonNull Surface surface) {
            if (delegate != null) {
                delegate.removeSurface(surface);
            }
        }

        @Override
        public void addSurface(@NonNull Surface surface) {
            if (delegate != null) {
                delegate.addSurface(surface);
            }
        }

        @Override
        public void start() {
            if (delegate != null) {
                delegate.start();
            }
        }

        @Override
        public void stop() {
            if (delegate != null) {
                delegate.stop();
            }
        }
    }

    /**
     * Keeps added surfaces in insertion order and leaves readiness, drawing and draw-listener
     * handling to subclasses.
     */
    abstract class SurfaceRegistry implements ExtendedSurfaceListener {
        private final List<Surface> surfaces = new ArrayList<>();
        public SurfaceRegistry() {
            // addDrawListener is called from this constructor, so a subclass override runs before
            // that subclass's own fields are initialised.
            addDrawListener(()->{
                reattachSurfaces();
            });
        }

        private void reattachSurfaces() {
            synchronized (this) {
                // Each draw notification re-announces every known surface through onSurfaceReady,
                // under this object's monitor.
                for (Surface surface : surfaces) {
                    onSurfaceReady(surface);
                }
            }
        }

        /**
         * Overrides must call super so the list matches the surfaces actually attached; removal
         * takes out only one occurrence of a surface added twice.
         */
        @CallSuper
        @Override
        public void removeSurface(@NonNull Surface surface) {
            surfaces.remove(surface);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            surfaces.clear();
        }

        @CallSuper
        @Override
        public void addSurface(@NonNull Surface surface) {
            // Duplicates are not checked, so a surface added twice replays twice on each draw.
            surfaces.add(surface);
        }
    }

    /**
     * extendedDelegate is the same object as the base delegate, kept with the extended type so the
     * extended calls forward without a cast. A null delegate makes them no-ops.
     */
    class ForwardingExtendedSurfaceListener extends ForwardingSurfaceListener implements ExtendedSurfaceListener {

        final ExtendedSurfaceListener extendedDelegate;

        public ForwardingExtendedSurfaceListener(ExtendedSurfaceListener delegate) {
            super(delegate);
            this.extendedDelegate = delegate;
        }

        @Override
        public void onSurfaceChanged(@NonNull Surface surface, int rotation) {
            if (extendedDelegate != null) {
                extendedDelegate.onSurfaceChanged(surface, rotation);
            }
        }

        @Override
        public void addDrawListener(@NonNull DrawListener listener) {
            if (extendedDelegate != null) {
                extendedDelegate.addDrawListener(listener);
            }
        }

        @Override
        public void onSurfaceReady(@NonNull Surface surface) {
            if (extendedDelegate != null) {
                extendedDelegate.onSurfaceReady(surface);
            }
        }

        @Override
        public void drawTo(@NonNull Surface surface, @Nullable DrawListener drawListener) {
            if (extendedDelegate != null) {
                extendedDelegate.drawTo(surface, drawListener);
            }
        }

        @Override
        public void removeDrawListener(@NonNull DrawListener listener) {
            if (extendedDelegate != null) {
                extendedDelegate.removeDrawListener(listener);
            }
        }

        @Override
        public void onSurfaceClipped(@NonNull Surface surface, Rect rect) {
            if (extendedDelegate != null) {
                extendedDelegate.onSurfaceClipped(surface, rect);
            }
        }
    }

    interface ExtendedSurfaceListener extends SurfaceListener {
        /**
         * Called when surface changed
         */
        void onSurfaceChanged(@NonNull Surface surface, final int rotation);

        /**
         * Single-method callback; SurfaceRegistry registers one to replay its surfaces on each
         * draw.
         */
        interface DrawListener {
            void onDraw();
        }

        void addDrawListener(@NonNull DrawListener drawListener);

        void onSurfaceReady(@NonNull Surface surface);

        /**
         * The draw listener may be null, and the forwarding wrapper passes it on as given.
         */
        void drawTo(@NonNull Surface surface, @Nullable DrawListener drawListener);

        void removeDrawListener(@NonNull DrawListener drawListener);

        /**
         * surface clipped by rect
         */
        void onSurfaceClipped(@NonNull Surface surface, Rect rect);
    }
}
