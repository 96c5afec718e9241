package com.galsario.remote.session.builder.task;

/**
 * A session that runs cloud tasks for itself (e.g. the session report when it connected).
 */
public interface TaskHost {
}
