/*
 * Netty handler that works with Netty's WebSocketServerProtocolHandler or
 * WebSocketClientProtocolHandler, which perform the opening handshake and pass decoded frames and
 * handshake events here. userEventTriggered learns of a completed handshake from either side,
 * stores the channel and reports onOpen; on the client side it also watches the channel's close
 * future to report a lost connection. Inbound text, ping, pong and close frames become listener
 * calls, and sendText writes text frames. Failed connects and writes, caught exceptions, handshake
 * timeouts and SSL close events close the channel and report an error code, mostly mapped by
 * WebSocketSupport.toErrorCode.
 */
package com.galsario.remote.websocket.impl.netty;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.ssl.SslCloseCompletionEvent;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.nio.channels.ClosedChannelException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ChannelHandler.Sharable
public class NettyWebSocketHandler extends SimpleChannelInboundHandler<WebSocketFrame>
            implements WebSocketConnection {

    private static final Logger LOG = LoggerFactory.getLogger("ST-WS-Netty");

    /**
     * Set only when a handshake complete event reaches userEventTriggered; before that getChannel
     * returns null and sendText and close do nothing.
     */
    private Channel channel;
    private WebSocketSupport.WebSocketEventListener listener;

    /**
     * Registered on the close future only after a client handshake completes, so any later close
     * of that channel reports error code 13; channelRead0 removes it before closing on a close
     * frame.
     */
    private final ChannelFutureListener connectionLostListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture future) throws Exception {
            LOG.warn("WebSocketNetty connection lost {}", channel.remoteAddress());
            if (listener != null) {
                listener.onError(13);
            }
        }
    };

    /**
     * Checks each write made by sendText; only failures act: cancellation closes the channel, and
     * a cause closes it and reports the mapped error code.
     */
    private final GenericFutureListener<? extends Future<? super Void>> writeListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture future) throws Exception {
            if (future.isDone() && !future.isSuccess()) {
                if (future.isCancelled()) {
                    if (channel != null) {
                        channel.close();
                    }
                } else if (future.cause() != null) {
                    Throwable t = future.cause();
                    LOG.trace("WebSocketNetty write error:\n", t);
                    if (channel != null) {
                        channel.close();
                    }
                    if (listener != null) {
                        int error = WebSocketSupport.toErrorCode(t);
                        listener.onError(error);
                    }
                }
            }
        }
    };

    /**
     * Attached through addConnectListener to the TCP connect future; it reads the channel from the
     * future for the logged addresses, reports onConnected on success and maps a failure cause to
     * an error code.
     */
    private final GenericFutureListener<? extends Future<? super Void>> connectListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture future) throws Exception {
            Channel ch = future.channel();
            if (future.isDone()) {
                if (future.isSuccess()) {
                    LOG.trace("WebSocketNetty client socket connected {} - {}", ch.localAddress(), ch.remoteAddress());
                    if (listener != null) {
                        listener.onConnected();
                    }
                } else if (future.isCancelled()) {
                    LOG.info("WebSocketNetty connecting cancel");
                    if (channel != null) {
                        channel.close();
                    }
                } else if (future.cause() != null) {
                    Throwable t = future.cause();
                    LOG.warn("WebSocketNetty connecting throwable error:{}", t.toString());
                    if (channel != null) {
                        channel.close();
                    }
                    if (listener != null) {
                        int error = WebSocketSupport.toErrorCode(t);
                        listener.onError(error);
                    }
                } else {
                    LOG.info("WebSocketNetty connecting unknown result");
                }
            }
        }
    };

    public NettyWebSocketHandler(WebSocketSupport.WebSocketEventListener listener) {
        setListener(listener);
    }

    @Override
    public Channel getChannel() {
        return channel;
    }

    @Override
    public void close(boolean sync) {
        LOG.trace("close +");
        // Nothing is closed until a handshake has stored the channel; sync waits for the close to
        // complete and restores the interrupt flag if interrupted.
        if (channel != null) {
            try {
                if (sync) {
                    LOG.debug("Sync close the channel+");
                    channel.close().sync();
                    LOG.debug("Sync close the channel-");
                } else {
                    LOG.debug("Async close the channel+");
                    channel.close();
                    LOG.debug("Async close the channel-");
                }
            } catch (InterruptedException exp) {
                LOG.error("WebSocketNetty close exception:\n", exp);
                Thread.currentThread().interrupt();
            }
        }
        LOG.trace("close -");
    }

    @Override
    public void addConnectListener(ChannelFuture future) {
        if (future != null) {
            future.addListener(connectListener);
        }
    }

    @Override
    public void sendText(String message) {
        Channel ch = channel;
        // Text is dropped without notice when no handshake has completed or the channel is not
        // writable.
        if (ch != null && ch.isWritable()) {
            WebSocketFrame frame = new TextWebSocketFrame(message);
            channel.writeAndFlush(frame).addListener(writeListener);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        LOG.error("WSConnectionImpl exceptionCaught:\n", cause);

        // The context is closed before the listener hears of the error; after a client handshake
        // that close also fires connectionLostListener.
        ctx.close();
        if (listener != null) {
            int error = WebSocketSupport.toErrorCode(cause);
            listener.onError(error);
        }
    }

    @Override
    public void setListener(WebSocketSupport.WebSocketEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame frame) throws Exception {
        Channel ch = ctx.channel();

        if (frame instanceof TextWebSocketFrame) {
            TextWebSocketFrame textFrame = (TextWebSocketFrame) frame;
            if (listener != null) {
                listener.onMessage(textFrame.text());
            }
        } else if (frame instanceof PongWebSocketFrame) {
            if (listener != null) {
                listener.onPong();
            }
        } else if (frame instanceof PingWebSocketFrame) {
            LOG.warn("WebSocketNetty read PingWebSocketFrame");
            // The ping payload is retained because SimpleChannelInboundHandler releases the frame
            // after channelRead0 returns, while the pong write releases its own reference.
            ch.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
            if (listener != null) {
                listener.onPing();
            }
        } else if (frame instanceof CloseWebSocketFrame) {
            LOG.warn("WebSocketNetty read CloseWebSocketFrame");
            // Removing the close-future listener first keeps the close below from reporting error
            // code 13 a second time, leaving the explicit onError(13) after it as the single
            // report.
            ch.closeFuture().removeListener(connectionLostListener);
            ctx.close();
            if (listener != null) {
                listener.onError(13);
            }
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // The event is passed on down the pipeline before it is handled here.
        super.userEventTriggered(ctx, evt);
        // Server side: the handshake with a client finished, so the channel is stored and onOpen
        // called; no close-future listener is attached on this path.
        if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete) {
            WebSocketServerProtocolHandler.HandshakeComplete complete = (WebSocketServerProtocolHandler.HandshakeComplete) evt;
            this.channel = ctx.channel();
            if (this.channel != null) {
                LOG.info("WebSocketNetty client connected, L:{} - R:{} sub-protocol:{}", channel.localAddress(), channel.remoteAddress(), complete.selectedSubprotocol());
                if (listener != null) {
                    listener.onOpen(this);
                }
            }
        } else if (evt instanceof WebSocketClientProtocolHandler.ClientHandshakeStateEvent) {
            WebSocketClientProtocolHandler.ClientHandshakeStateEvent stateEvent = (WebSocketClientProtocolHandler.ClientHandshakeStateEvent) evt;
            switch (stateEvent) {
                case HANDSHAKE_COMPLETE:
                    // Client side: stores the channel and starts watching its close future so a
                    // later disconnect reports error code 13.
                    this.channel = ctx.channel();
                    if (this.channel != null) {
                        this.channel.closeFuture().addListener(connectionLostListener);
                        LOG.info("WebSocketNetty client connected, L:{} - R:{}", ctx.channel().localAddress(), ctx.channel().remoteAddress());
                        if (listener != null) {
                            listener.onOpen(this);
                        }
                    }

                    break;
                // A handshake that timed out closes the context and reports error code 12.
                case HANDSHAKE_TIMEOUT:
                    ctx.close();
                    if (listener != null) {
                        listener.onError(12);
                    }
                    break;
                case HANDSHAKE_ISSUED:
                    LOG.trace("WebSocketNetty waiting server response opening handshake request");
                    break;
                default:
                    break;
            }
        } else if (evt instanceof SslCloseCompletionEvent) {
            // An SSL close notification closes the context and reports the event's cause mapped by
            // toErrorCode.
            ctx.close();
            if (listener != null) {
                listener.onError(WebSocketSupport.toErrorCode(((SslCloseCompletionEvent) evt).cause()));
            }
        } else if (evt instanceof ClosedChannelException) {
            // A ClosedChannelException delivered as a user event is handled like the SSL close:
            // the context is closed and the mapped error code reported.
            ctx.close();
            if (listener != null) {
                listener.onError(WebSocketSupport.toErrorCode((ClosedChannelException) evt));
            }
        }
    }
}
