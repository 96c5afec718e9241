/*
 * Callback that receives one string message and nothing else.
 */
package com.galsario.remote.session.builder;

public interface MessageListener {
    void onMessage(String msg);
}
