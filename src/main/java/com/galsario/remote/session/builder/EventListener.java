/*
 * Callback that receives an event as a numeric code and message.
 */
package com.galsario.remote.session.builder;

public interface EventListener {
    void onEvent(long code, String msg);
}
