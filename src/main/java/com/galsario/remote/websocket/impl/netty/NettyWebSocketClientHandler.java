/*
 * Netty inbound handler that runs a WebSocket client opening handshake itself and then turns
 * incoming frames into calls on a WebSocketEventListener. When the handler is added it creates a
 * handshake promise. When the channel becomes active it sends the upgrade request, hooks
 * handshakeListener to that promise and arms a timer that can fail it. The first inbound message
 * finishes the handshake and completes the promise, whose listener stores the channel and reports
 * onOpen. After that, sendText writes text frames, and connect, handshake and write failures close
 * the channel and report an error code from WebSocketSupport.toErrorCode.
 */
package com.galsario.remote.websocket.impl.netty;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundInvoker;
import io.netty.channel.ChannelPromise;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;
import io.netty.util.CharsetUtil;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.FutureListener;
import io.netty.util.concurrent.GenericFutureListener;

import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

@Deprecated
public class NettyWebSocketClientHandler extends SimpleChannelInboundHandler<Object> implements WebSocketConnection {
    private static final long HANDSHAKE_TIMEOUT_MILLIS = 10000L;
    private static final org.slf4j.Logger LOG = LoggerFactory.getLogger("ST-WS-Netty");

    private final WebSocketClientHandshaker handshaker;
    /**
     * Timeout in milliseconds that channelActive passes to scheduleHandshakeTimeout; a negative
     * value only logs an error and arms no timer.
     */
    private final long handshakeTimeout;
    /**
     * Receives all connection events; every callback site checks it for null, so a null listener
     * simply drops events.
     */
    private WebSocketSupport.WebSocketEventListener listener;

    /**
     * Set only when the handshake promise succeeds, so before that getChannel returns null and
     * sendText and close do nothing.
     */
    private Channel channel;
    /**
     * Created in handlerAdded and completed by channelRead0, exceptionCaught or the timeout task;
     * channelActive and exceptionCaught expect it to exist already.
     */
    private ChannelPromise handshakePromise;
    /**
     * Attached by addConnectListener to the TCP connect future: success reports onConnected,
     * cancellation closes the channel, and a cause is logged, closes the channel and is mapped to
     * an error code for onError.
     */
    private GenericFutureListener<? extends Future<? super Void>> connectListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture future) throws Exception {
            if (future.isDone()) {
                if (future.isSuccess()) {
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
                    LOG.warn("WebSocketNetty connecting unknown result");
                }
            }
        }
    };

    /**
     * Added to handshakePromise in channelActive; on success it stores the promise's channel and
     * reports onOpen, while a failure set by channelRead0, exceptionCaught or the timeout task
     * lands in the cause branch.
     */
    private GenericFutureListener<? extends Future<? super Void>> handshakeListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture future) throws Exception {
            if (future.isDone()) {
                if (future.isSuccess()) {
                    LOG.info("WebSocketNetty handshake done");
                    channel = future.channel();
                    if (listener != null) {
                        listener.onOpen(NettyWebSocketClientHandler.this);
                    }
                } else if (future.isCancelled()) {
                    LOG.info("WebSocketNetty handshake cancel");
                    if (channel != null) {
                        channel.close();
                    }
                } else if (future.cause() != null) {
                    Throwable t = future.cause();
                    LOG.warn("WebSocketNetty handshake error:{}\n", t.toString());
                    // Uses the promise's own channel because the channel field is set only on
                    // success, so it is normally still null here.
                    if (future.channel() != null) {
                        future.channel().close();
                    }
                    if (listener != null) {
                        int error = WebSocketSupport.toErrorCode(t);
                        listener.onError(error);
                    }
                } else {
                    LOG.info("WebSocketNetty handshake unknown result");
                }
            }
        }
    };

    /**
     * Checks each write made by sendText; successful writes are ignored, a cancelled write closes
     * the channel and a failed one closes it and reports the mapped error code.
     */
    private final GenericFutureListener<? extends Future<? super Void>> writeListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture future) throws Exception {
            if (future.isDone() && !future.isSuccess()) {
                if (future.isCancelled()) {
                    LOG.trace("WebSocketNetty write cancel");
                    if (channel != null) {
                        channel.close();
                    }
                } else if (future.cause() != null) {
                    Throwable t = future.cause();
                    LOG.warn("WebSocketNetty write error:\n", t);
                    if (channel != null) {
                        channel.close();
                    }
                    if (listener != null) {
                        listener.onError(WebSocketSupport.toErrorCode(t));
                    }
                }
            }
        }
    };

    public NettyWebSocketClientHandler(WebSocketClientHandshaker handshaker,
                                       WebSocketSupport.WebSocketEventListener listener,
                                       long handshakeTimeout) {
        this.handshaker = handshaker;
        this.handshakeTimeout = handshakeTimeout;
        setListener(listener);
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        // ctx.newPromise binds the promise to this handler's channel, which handshakeListener
        // later reads back through future.channel().
        handshakePromise = ctx.newPromise();
    }

    // Fails the handshake promise and closes the context if it is still pending after the timeout.
    private void scheduleHandshakeTimeout(final ChannelHandlerContext ctx,
                                                final ChannelPromise promise,
                                                long handshakeTimeoutMillis) {
        // A null promise or a negative timeout only logs and returns, so nothing fails the
        // handshake on time; a zero timeout is accepted and the task runs as soon as the executor
        // reaches it.
        if (promise == null) {
            LOG.error("WebSocketNetty IllegalArgument handshake ChannelPromise");
            return;
        }
        if (handshakeTimeoutMillis < 0) {
            LOG.error("WebSocketNetty IllegalArgument handshakeTimeout");
            return;
        }
        // A handshake that already finished needs no timer.
        if (promise.isDone()) {
            return;
        }

        // The task runs on the channel's executor; tryFailure returns false if the handshake
        // completed meanwhile, so only a still pending handshake is failed and its context flushed
        // and closed. Example: with handshakeTimeout 10000 and no upgrade response after 10
        // seconds, the promise fails with WebSocketTimeoutException and handshakeListener reports
        // its mapped error code.
        final Future<?> timeoutFuture = ctx.executor().schedule(new Runnable() {
            @Override
            public void run() {
                if (promise.isDone()) {
                    return;
                }
                if (promise.tryFailure(new WebSocketSupport.WebSocketTimeoutException("handshake timed out"))) {
                    ctx.flush().close();
                }
            }
        }, handshakeTimeoutMillis, TimeUnit.MILLISECONDS);

        // Cancelling the timer on any completion of the promise keeps a finished handshake from
        // being failed later.
        promise.addListener(new FutureListener<Void>() {
            @Override
            public void operationComplete(Future<Void> future) throws Exception {
                timeoutFuture.cancel(false);
            }
        });
    }

    @Override
    public Channel getChannel() {
        return channel;
    }

    @Override
    public void close(boolean sync) {
        LOG.trace("");
        // Reads the field once into a local so the null check and the close act on the same
        // reference.
        ChannelOutboundInvoker ch = channel;
        if (ch != null) {
            try {
                // sync waits until the close completes; an interrupt during that wait is logged
                // and the thread's interrupt flag is restored.
                if (sync) {
                    ch.close().sync();
                } else {
                    ch.close();
                }
            } catch (InterruptedException exp) {
                LOG.error("WebSocketNetty close exception:\n", exp);
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        LOG.info("WebSocketNetty begin opening handshake");

        // Sends the upgrade request once the TCP connection is up; the response arrives in
        // channelRead0, which completes handshakePromise.
        handshaker.handshake(ctx.channel());
        handshakePromise.addListener(handshakeListener);
        scheduleHandshakeTimeout(ctx, handshakePromise, handshakeTimeout);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        LOG.info("WebSocketNetty Client disconnected!");
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        Channel ch = ctx.channel();
        // Until the handshake is complete, the inbound message is taken as the upgrade response; a
        // message of another type makes the cast throw, which reaches exceptionCaught and fails
        // the promise.
        if (!handshaker.isHandshakeComplete()) {
            LOG.info("WebSocketNetty wait opening handshake to completed");
            try {
                handshaker.finishHandshake(ch, (FullHttpResponse) msg);
                LOG.info("WebSocketNetty Client connected!");
                // setSuccess fires handshakeListener, which stores the channel and calls onOpen.
                handshakePromise.setSuccess();
            } catch (WebSocketHandshakeException e) {
                LOG.warn("WebSocketNetty Client failed to connect:\n", e);
                handshakePromise.setFailure(e);
            }
            return;
        }

        // An HTTP response after the handshake is not expected; the exception carries its status
        // and body text and is passed to exceptionCaught.
        if (msg instanceof FullHttpResponse) {
            FullHttpResponse response = (FullHttpResponse) msg;
            throw new IllegalStateException(
                    "Unexpected FullHttpResponse (getStatus=" + response.status() +
                            ", content=" + response.content().toString(CharsetUtil.UTF_8) + ")");
        }

        WebSocketFrame frame = (WebSocketFrame) msg;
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
            // SimpleChannelInboundHandler releases the ping after channelRead0 returns, so its
            // payload is retained once more for the pong frame, whose write releases that
            // reference.
            LOG.warn("WebSocketNetty Client received ping");
            // The pong is written and flushed at once.
            ch.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
            if (listener != null) {
                listener.onPing();
            }
        } else if (frame instanceof CloseWebSocketFrame) {
            LOG.info("WebSocketNetty Client received closing");
            if (listener != null) {
                // A close frame from the server is reported as error code 13 before the channel is
                // closed.
                listener.onError(13);
            }
            ch.close();
        }
    }

    @Override
    public void addConnectListener(ChannelFuture future) {
        // A null future is ignored; otherwise connectListener reports the outcome of the TCP
        // connect.
        if (future != null) {
            future.addListener(connectListener);
        }
    }

    @Override
    public void sendText(String message) {
        Channel ch = channel;
        // Text is dropped without notice when no handshake has set the channel yet or the channel
        // is not writable because its outbound buffer is above the high water mark.
        if (ch != null && ch.isWritable()) {
            WebSocketFrame frame = new TextWebSocketFrame(message);
            channel.writeAndFlush(frame).addListener(writeListener);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        LOG.trace("");
        LOG.error("WebSocketNetty exceptionCaught:{}\n", cause.toString());
        // Failing a pending handshake here lets handshakeListener close the channel and report the
        // error; once the promise is done, the exception only logs and closes the context.
        if (!handshakePromise.isDone()) {
            handshakePromise.setFailure(cause);
        }
        ctx.close();
    }

    @Override
    public void setListener(WebSocketSupport.WebSocketEventListener listener) {
        this.listener = listener;
    }
}
