/*
 * Tracks the real size and rotation of displays and tells each registered callback when the values
 * for its own display change. Callbacks are held weakly in entries keyed by their hashCode. One
 * DisplayManager listener passes every display change to all entries and drops any entry whose
 * callback has been collected. Callbacks added before startWatching get an initial dispatch for
 * their display. stopWatching unregisters the listener but keeps the entries.
 */
package com.galsario.media.video;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.view.Display;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DisplayWatcher {
    private final Logger log = LoggerFactory.getLogger("ST-Media");

    private final DisplayManager displayManager;
    /**
     * Keyed by the callback's hashCode, so adding the same callback again replaces its entry and
     * resets its stored size. The map is concurrent, so the listener thread can iterate while
     * callers add or remove entries.
     */
    private final Map<Integer, DisplayEntry> entries = new ConcurrentHashMap<>();

    /**
     * Remembers the listener last passed to setCallback, without holding it strongly, so that
     * setCallback(null) can remove it.
     */
    private WeakReference<DisplayCallback> displayRef;

    private final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            // getDisplay returns null for a display that no longer exists, and then no entry is
            // touched.
            Display display = displayManager.getDisplay(displayId);
            if (display == null) {
                return;
            }
            Point displaySize = new Point();
            display.getRealSize(displaySize);

            // Every entry receives every display's change, and update ignores changes for other
            // displays. The iterator's remove drops entries whose callback was collected, which
            // the ConcurrentHashMap key set allows during iteration.
            Iterator<Integer> it = entries.keySet().iterator();
            while (it.hasNext()) {
                Integer entryId = it.next();
                DisplayEntry entry = entries.get(entryId);
                if (entry != null) {
                    if (entry.isListenerAlive()) {
                        entry.update(displayId, displaySize.x, displaySize.y, display.getRotation());
                    } else {
                        it.remove();
                    }
                }
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }
    };

    public DisplayWatcher(Context context) {
        log.trace("");
        this.displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    public interface DisplayCallback {
        void onDisplayChanged(int displayId, int width, int height, int rotation);
    }

    /**
     * width, height and rotation start at 0, so the first update with a real size counts as a
     * change and notifies.
     */
    private class DisplayEntry {
        private final WeakReference<DisplayCallback> listenerRef;
        private final int displayId;
        private int width;
        private int height;
        private int rotation;

        public DisplayEntry(int displayId, DisplayCallback listener) {
            this.displayId = displayId;
            this.listenerRef = new WeakReference<>(listener);
        }

        public boolean isListenerAlive() {
            return listenerRef.get() != null;
        }

        /**
         * Notifies only when something differs. With 1080x2400 at rotation 0 stored, an event with
         * 1080x2400 at rotation 1 fires, while a repeat of the stored values is ignored.
         */
        public void update(int displayId, int width, int height, int rotation) {
            if (this.displayId != displayId) {
                return;
            }

            if (this.width != width || this.height != height || this.rotation != rotation) {
                this.width = width;
                this.height = height;
                this.rotation = rotation;
                log.debug("Display:{} size:{}x{} rotation:{}", displayId, width, height, rotation);
                if (listenerRef.get() != null) {
                    listenerRef.get().onDisplayChanged(displayId, width, height, rotation);
                }
            }
        }
    }

    private void dispatchDisplayChanged(Integer id) {
        displayListener.onDisplayChanged(id);
    }

    public DisplayWatcher addCallback(
            @NonNull DisplayCallback listener) {
        return addCallback(listener, Display.DEFAULT_DISPLAY);
    }

    public DisplayWatcher addCallback(
            @NonNull DisplayCallback listener,
            int displayId) {
        log.trace("cb:{} displayId:{}", listener, displayId);
        entries.put(listener.hashCode(), new DisplayEntry(displayId, listener));
        return this;
    }

    public DisplayWatcher clearListeners() {
        log.trace("");
        entries.clear();
        return this;
    }

    public DisplayWatcher removeCallback(@NonNull DisplayCallback listener) {
        log.trace("cb:{}", listener);
        entries.remove(listener.hashCode());
        return this;
    }

    /**
     * A non-null listener is added for the default display and remembered, alongside any earlier
     * ones. Passing null removes the remembered listener if it is still reachable.
     */
    public DisplayWatcher setCallback(DisplayCallback listener) {
        if (listener != null) {
            displayRef = new WeakReference<>(listener);
            addCallback(listener, Display.DEFAULT_DISPLAY);
        } else {
            //noinspection ConstantConditions
            if (displayRef != null && displayRef.get() != null) {
                removeCallback(displayRef.get());
            }
        }
        return this;
    }

    public DisplayWatcher startWatching(Handler callbackHandler) {
        log.debug("DisplayManager start watching");
        // With a null handler, DisplayManager invokes the listener on the calling thread's looper.
        displayManager.registerDisplayListener(displayListener, callbackHandler);

        // Collecting the ids into a set queries each display once, even when several callbacks
        // watch it.
        Set<Integer> displayIdSet = new HashSet<>();
        for (Integer key : entries.keySet()) {
            DisplayEntry entry = entries.get(key);
            if (entry != null) {
                displayIdSet.add(entry.displayId);
            }
        }

        for (Integer id : displayIdSet) {
            // Off the handler's thread, the initial dispatch is posted so callbacks run on the
            // same thread as later change events. On that thread, or with no handler, it runs
            // inline.
            if (callbackHandler != null && callbackHandler.getLooper().getThread() != Thread.currentThread()) {
                callbackHandler.post(() -> dispatchDisplayChanged(id));
            } else {
                displayListener.onDisplayChanged(id);
            }
        }
        return this;
    }

    public DisplayWatcher stopWatching() {
        log.debug("DisplayManager stop watching");
        // Entries and their last stored values survive, so after a restart only values that differ
        // from those are notified.
        displayManager.unregisterDisplayListener(displayListener);
        return this;
    }
}
