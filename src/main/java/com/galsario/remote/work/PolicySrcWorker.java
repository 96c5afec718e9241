/*
 * Runs one policy refresh as WorkManager work and reports how it went. Before anything else,
 * doWork lets the static workerInitializer set up the instance, which is expected to hand it a
 * CloudController through bindCloudService. doWork then starts a check on that controller, blocks
 * on the returned FutureTask and turns the PolicyResult into a WorkManager result. Listeners live
 * in one static registry keyed by the work id string, so they must be added before the work
 * finishes to hear its result.
 */
package com.galsario.remote.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.galsario.remote.service.CloudController;
import com.galsario.remote.service.policy.PolicyBean;
import com.galsario.remote.service.policy.PolicyResult;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Background work (WorkManager) that refreshes the policy through the cloud worker the service
 * binds to it (workerInitializer), and tells the listeners registered under the work's id the
 * result (a PolicyResult as the event's new value, the id as its property name).
 */
public class PolicySrcWorker extends Worker {
    private static final Logger LOG = LoggerFactory.getLogger("ST-STR");

    /**
     * Gives each worker the service's parts before it runs.
     */
    public interface WorkerInitializer {
        void initialize(PolicySrcWorker worker);
    }

    /**
     * Read once per run. While it is null, no controller is bound by the run itself, and unless
     * one was bound some other way the run ends with the "cloud service not running" failure.
     */
    public static volatile WorkerInitializer workerInitializer;

    private static final Listeners LISTENERS = new Listeners();

    /**
     * Written by the initializer and read once by doWork into a local.
     */
    private volatile CloudController cloudService;

    public PolicySrcWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static Listeners getInstance() {
        return LISTENERS;
    }

    public void bindCloudService(CloudController cloudService) {
        this.cloudService = cloudService;
    }

    @NonNull
    @Override
    public Result doWork() {
        final String id = getId().toString();
        // Copied to a local so that a change made by another thread between the null check and the
        // call cannot pass null.
        final WorkerInitializer initializer = workerInitializer;
        if (initializer != null) {
            initializer.initialize(this);
        }
        PolicyResult<PolicyBean> result;
        final CloudController cloud = cloudService;
        // A missing controller and a controller that gives no task lead to the same failure
        // result.
        final FutureTask<PolicyResult<PolicyBean>> check = cloud != null ? cloud.startCheck(0L) : null;
        if (check == null) {
            result = PolicyResult.failure("cloud service not running", null, 0);
        } else {
            try {
                // Blocks this worker thread until the check finishes.
                result = check.get();
            } catch (InterruptedException e) {
                // Sets the interrupt flag again, because get() cleared it when it threw, so code
                // above this work can still see it. This failure passes 1 as its last argument,
                // while the other failures pass 0.
                Thread.currentThread().interrupt();
                result = PolicyResult.failure(e.toString(), null, 1);
            } catch (ExecutionException e) {
                result = PolicyResult.failure(e.toString(), null, 0);
            }
        }
        LOG.debug("policy work:{} success:{}", id, result.success);
        // Listeners run on this worker thread before the result goes back to WorkManager.
        LISTENERS.notify(this, id, result);
        return result.success ? Result.success() : Result.failure();
    }

    /**
     * The work's input; a refresh takes no parameters.
     */
    public static class Policy {
        private Policy() {
        }

        /**
         * The argument is ignored, and the Data is always empty.
         */
        public static Data create(Policy policy) {
            return new Data.Builder().build();
        }

        public static class Builder {
            public Policy build() {
                return new Policy();
            }
        }
    }

    /**
     * Result listeners by work id.
     */
    public static class Listeners {
        /**
         * CopyOnWriteArrayList lets a listener remove itself inside propertyChange without
         * breaking the loop in notify.
         */
        private final Map<String, List<PropertyChangeListener>> listeners = new ConcurrentHashMap<>();

        public void addListener(String id, PropertyChangeListener listener) {
            listeners.computeIfAbsent(id, key -> new CopyOnWriteArrayList<>()).add(listener);
        }

        public void removeListener(String id, PropertyChangeListener listener) {
            final List<PropertyChangeListener> list = listeners.get(id);
            if (list != null) {
                list.remove(listener);
                // Drops the id once its last listener is gone, so works that are over leave no
                // entries.
                if (list.isEmpty()) {
                    listeners.remove(id);
                }
            }
        }

        public void removeAll() {
            listeners.clear();
        }

        private void notify(Object source, String id, PolicyResult<PolicyBean> result) {
            final List<PropertyChangeListener> list = listeners.get(id);
            if (list != null) {
                // One event, with a null old value, is built and shared by all listeners of the
                // id.
                final PropertyChangeEvent event = new PropertyChangeEvent(source, id, null, result);
                for (PropertyChangeListener listener : list) {
                    listener.propertyChange(event);
                }
            }
        }
    }
}
