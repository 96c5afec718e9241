/*
 * Receives an integer status or a WebSocketMessage; sendWsMessage takes one.
 */
package com.galsario.remote.service;

import com.galsario.remote.websocket.message.WebSocketMessage;

public interface WebSocketListener {
    void onStatus(int status);
    void onMessage(WebSocketMessage msg);
}
