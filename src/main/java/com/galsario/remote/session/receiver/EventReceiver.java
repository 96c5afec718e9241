/*
 * One daemon thread per receiver blocks on the queue and passes events in queue order to every
 * listener. requestStop sets the flag and interrupts; awaitStop joins.
 */
package com.galsario.remote.session.receiver;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes a session's queued events on its own thread, from construction until requestStop, and
 * hands each to the listeners registered at that moment.
 */
public class EventReceiver<T> {
    public interface Listener<T> {
        void onEvent(@NonNull T event);
    }

    private final Logger logger = LoggerFactory.getLogger("ST-Session");
    private final BlockingQueue<T> queue;
    /**
     * Copy-on-write, so listeners can be added or removed from any thread during dispatch; a loop
     * already running keeps its snapshot, so a listener just removed may still get that event.
     */
    private final List<Listener<T>> listeners = new CopyOnWriteArrayList<>();
    private final Thread thread;
    private volatile boolean cancelled;

    protected EventReceiver(@NonNull BlockingQueue<T> queue, String name) {
        this.queue = queue;
        thread = new Thread(this::run, name);
        // A daemon thread does not keep the process alive when stop is never requested.
        thread.setDaemon(true);
        thread.start();
    }

    public void addListener(@NonNull Listener<T> listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull Listener<T> listener) {
        listeners.remove(listener);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void requestStop() {
        cancelled = true;
        // The interrupt wakes a take blocked on an empty queue; the flag alone would only be seen
        // after the next event.
        thread.interrupt();
    }

    /**
     * Waits for the thread to end; interrupt also interrupts it first.
     */
    public void awaitStop(boolean interrupt) throws InterruptedException {
        if (interrupt) {
            thread.interrupt();
        }
        thread.join();
    }

    private void run() {
        // The flag is checked only between events, so an event already taken is still dispatched
        // and events left in the queue are dropped.
        while (!cancelled) {
            final T event;
            try {
                event = queue.take();
            } catch (InterruptedException e) {
                break;
            }
            for (Listener<T> listener : listeners) {
                try {
                    listener.onEvent(event);
                } catch (RuntimeException e) {
                    logger.warn("{} listener failed:\n", thread.getName(), e);
                }
            }
        }
    }
}
