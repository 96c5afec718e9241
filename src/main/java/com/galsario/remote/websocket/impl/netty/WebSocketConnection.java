package com.galsario.remote.websocket.impl.netty;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

/**
 * One websocket connection as the Netty handlers expose it: the channel once the handshake is
 * done, text sending, closing, and the listener that hears its events.
 */
public interface WebSocketConnection {
    Channel getChannel();

    void close(boolean sync);

    /**
     * Hooks the transport connect's future, so its outcome reaches the listener.
     */
    void addConnectListener(ChannelFuture future);

    void sendText(String message);

    void setListener(WebSocketSupport.WebSocketEventListener listener);
}
