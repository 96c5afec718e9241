/*
 * Keeps one gateway websocket connected between start() and stop(). Public calls run on the
 * service's looper, through runOnLooper. doStart creates a one-thread Netty group and either
 * connects or, while the network is down, schedules a retry. connect builds the URI, TLS context,
 * headers, a Link and the pipeline. Each Link hears Netty events and posts them to the looper,
 * where events from any Link other than the current one are dropped. A failure drops the link,
 * reports the code and schedules a reconnect while started; an open resets the backoff and fires
 * onReconnect after a loss.
 */
package com.galsario.remote.websocket.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galsario.remote.utils.retry.impl.RandomBackoffStrategy;
import com.galsario.remote.utils.retry.impl.RetryAgentImpl;
import com.galsario.remote.websocket.impl.netty.NettyWebSocketHandler;
import com.galsario.remote.websocket.impl.netty.WebSocketConnection;
import com.galsario.remote.websocket.impl.netty.WebSocketSupport;
import com.galsario.remote.websocket.message.WebSocketMessage;
import com.galsario.remote.websocket.message.WebSocketMessageBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolConfig;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retry.RetryAgent;

/**
 * Runs the gateway websocket with Netty (NettyWebSocketHandler). Its state lives on the looper
 * given; Netty's events are posted there, so callbacks and listeners run on that looper. Pings
 * run on the channel's event loop.
 */
public class WebSocketServiceImpl implements WebSocketService {
    private static final Logger LOG = LoggerFactory.getLogger("ST-WS");

    /**
     * These are passed to onStatus along with the WebSocketSupport error codes 10 to 13, so the
     * two ranges must stay apart.
     */
    private static final int STATUS_CONNECTING = 1;
    private static final int STATUS_OPEN = 2;
    private static final int STATUS_STOPPED = 3;

    private final Handler handler;
    private final long id;
    private final WebSocketMessageBuilder messageBuilder;
    /**
     * Options are read at connect time, so a change takes effect on the next connect; the
     * concurrent map lets setOption run on any thread.
     */
    private final Map<WebSocketOption, Object> options = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lists let the looper iterate while other threads add or remove entries, and a
     * listener that removes itself during a notification does not disturb the loop.
     */
    private final List<WebSocketCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<WebSocketStatusListener> listeners = new CopyOnWriteArrayList<>();
    private final RetryAgent retryAgent;
    /**
     * Volatile because it is set from any thread but read on the looper, by doStart and by the
     * retry constraint.
     */
    private volatile NetworkCheck networkCheck;

    // Looper only
    private boolean started;
    /**
     * Set by a failure, or by a start while the network is down, and cleared by the next open,
     * which then fires onReconnect; so even the first open after an offline start counts as a
     * reconnect.
     */
    private boolean reconnecting;
    /**
     * Created in doStart and shut down in doStop; connect builds on it, so connect must run only
     * while started.
     */
    private EventLoopGroup group;
    /**
     * The current attempt: it is set when connect begins and cleared on failure or stop, and the
     * identity checks in the event methods compare against it.
     */
    private Link link;

    public WebSocketServiceImpl(Looper looper, long id, WebSocketMessageBuilder messageBuilder) {
        this.handler = new Handler(looper);
        this.id = id;
        this.messageBuilder = messageBuilder;
        // Reconnects back off from about 2 s to 1 min, and wait while the network is down.
        this.retryAgent = new RetryAgentImpl(handler, new RandomBackoffStrategy.Builder()
                .setBaseTime(2_000L)
                .setMinTime(1_000L)
                .setMaxTime(60_000L)
                .setRandRange(1_000L)
                .setMaxRetries(Long.MAX_VALUE)
                .build());
        // A null check counts as available. The field is read once into a local because another
        // thread may replace it.
        retryAgent.setConstraint(() -> {
            NetworkCheck check = networkCheck;
            return check == null || check.isAvailable();
        });
        retryAgent.setListener(new RetryAgent.RetryCallback() {
            @Override
            public void onRetry(long count) {
                LOG.info("ws#{} reconnect ({})", WebSocketServiceImpl.this.id, count);
                // connect needs the group that doStart created, so a retry that fires after stop
                // does nothing.
                if (started) {
                    connect();
                }
            }

            @Override
            public void onMaxRetries() {
                LOG.warn("ws#{} gives up reconnecting", WebSocketServiceImpl.this.id);
            }
        });
    }

    @Override
    public void setOption(WebSocketOption option, Object value) {
        // ConcurrentHashMap cannot hold null values, so null removes the option, and the code's
        // default applies again.
        if (value == null) {
            options.remove(option);
        } else {
            options.put(option, value);
        }
    }

    @Override
    public void setNetworkCheck(NetworkCheck check) {
        this.networkCheck = check;
    }

    @Override
    public void addListeners(WebSocketCallback callback, WebSocketStatusListener listener) {
        // A null argument is skipped, and the contains check keeps each entry once, so a second
        // add does not double the notifications.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListeners(WebSocketCallback callback, WebSocketStatusListener listener) {
        // Removing null or an entry that was never added leaves the lists unchanged.
        callbacks.remove(callback);
        listeners.remove(listener);
    }

    @Override
    public void start() {
        runOnLooper(this::doStart);
    }

    @Override
    public void stop() {
        runOnLooper(this::doStop);
    }

    @Override
    public void send(final String text) {
        // link is set when connect begins, not when the handshake ends, so text also reaches the
        // connection during a handshake; with no link the text is dropped, not queued.
        runOnLooper(() -> {
            if (link != null) {
                link.connection.sendText(text);
            } else {
                LOG.warn("ws#{} not connected, message dropped", id);
            }
        });
    }

    private void runOnLooper(Runnable runnable) {
        // On the looper's own thread the call runs inline; from any other thread it is posted, and
        // posted calls keep their order.
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Does nothing while already started. With OPTION_ADDRESS unset, stringOption returns null and
     * TextUtils.isEmpty(null) is true, so the service stays stopped with only a log line and no
     * status.
     */
    private void doStart() {
        if (started) {
            return;
        }
        if (TextUtils.isEmpty(stringOption(WebSocketOption.OPTION_ADDRESS))) {
            LOG.warn("ws#{} has no gateway address", id);
            return;
        }
        LOG.info("ws#{} start", id);
        started = true;
        reconnecting = false;
        // The group must exist before connect or a scheduled retry, because connect's Bootstrap
        // uses it.
        group = new NioEventLoopGroup(1);
        retryAgent.reset();
        NetworkCheck check = networkCheck;
        // Network down at start: no connect is attempted yet; the retry agent waits, and the open
        // that follows counts as a reconnect.
        if (check != null && !check.isAvailable()) {
            reconnecting = true;
            retryAgent.scheduleRetry();
        } else {
            connect();
        }
    }

    private void doStop() {
        retryAgent.stop();
        if (!started) {
            return;
        }
        LOG.info("ws#{} stop", id);
        started = false;
        reconnecting = false;
        // drop removes the Link as the connection's listener before closing it, and link is
        // cleared, so any events this link already posted fail the identity checks.
        if (link != null) {
            drop(link);
            link = null;
        }
        // Quiet period 0 and at most 1 second for the group's shutdown.
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
        group = null;
        setStatus(STATUS_STOPPED);
    }

    private void connect() {
        final URI uri;
        final SslContext sslContext;
        try {
            uri = gatewayUri();
            // The scheme is compared case-insensitively; any other scheme, such as ws, connects
            // over plain TCP.
            sslContext = "wss".equalsIgnoreCase(uri.getScheme()) ? SslContextBuilder.forClient().build() : null;
        } catch (URISyntaxException | UnsupportedEncodingException | SSLException e) {
            // Retrying cannot help until the options change and the service starts again.
            LOG.warn("ws#{} cannot connect: {}", id, e.toString());
            // Status and error both carry ERROR_FAILED, but no retry is scheduled, and link keeps
            // its previous value.
            setStatus(WebSocketSupport.ERROR_FAILED);
            notifyError(WebSocketSupport.ERROR_FAILED);
            return;
        }
        final String host = uri.getHost();
        final int port = uri.getPort() != -1 ? uri.getPort() : (sslContext != null ? 443 : 80);
        // The 15000 ms default bounds both the TCP connect and the handshake.
        final int connectTimeout = (int) numberOption(WebSocketOption.OPTION_CONNECTION_TIMEOUT, 15_000L);

        HttpHeaders headers = new DefaultHttpHeaders();
        String authorization = stringOption(WebSocketOption.OPTION_AUTHORIZATION);
        // A header is sent only when its option is set and non-empty.
        if (!TextUtils.isEmpty(authorization)) {
            headers.set(HttpHeaderNames.AUTHORIZATION, authorization);
        }
        String userAgent = stringOption(WebSocketOption.OPTION_USER_AGENT);
        if (!TextUtils.isEmpty(userAgent)) {
            headers.set(HttpHeaderNames.USER_AGENT, userAgent);
        }
        // Close and pong frames go on to NettyWebSocketHandler: a peer close is reported as 13
        // and pongs answer the pings.
        final WebSocketClientProtocolConfig config = WebSocketClientProtocolConfig.newBuilder()
                .webSocketUri(uri)
                .customHeaders(headers)
                .handshakeTimeoutMillis(connectTimeout)
                .handleCloseFrames(false)
                .dropPongFrames(false)
                .build();

        // Pings default to off (0) and the pong wait defaults to 15000 ms; both are fixed for this
        // Link's lifetime.
        final Link current = new Link(numberOption(WebSocketOption.OPTION_PING_PONG, 0L),
                numberOption(WebSocketOption.OPTION_READ_TIMEOUT, 15_000L));
        final NettyWebSocketHandler wsHandler = new NettyWebSocketHandler(current);
        current.connection = wsHandler;
        // Assigned before bootstrap.connect, so that events from this attempt, which reach the
        // looper later, match the current link.
        link = current;

        Bootstrap bootstrap = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeout)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ChannelPipeline pipeline = ch.pipeline();
                        if (sslContext != null) {
                            // TLS sits first in the pipeline and is given host and port as the
                            // peer.
                            pipeline.addLast(sslContext.newHandler(ch.alloc(), host, port));
                        }
                        // Order matters: HTTP codec, an aggregator capped at 8192 bytes for the
                        // handshake response, then the protocol handler, with wsHandler last so it
                        // sees the frames the protocol handler passes on.
                        pipeline.addLast(new HttpClientCodec(),
                                new HttpObjectAggregator(8192),
                                new WebSocketClientProtocolHandler(config),
                                wsHandler);
                    }
                });
        LOG.info("ws#{} connecting {}:{}", id, host, port);
        // CONNECTING is reported before the asynchronous connect starts.
        setStatus(STATUS_CONNECTING);
        wsHandler.addConnectListener(bootstrap.connect(host, port));
    }

    /**
     * The address as given, or wss:// for a bare host, with the device's dev_uuid in the query.
     */
    private URI gatewayUri() throws URISyntaxException, UnsupportedEncodingException {
        String address = stringOption(WebSocketOption.OPTION_ADDRESS);
        if (!address.contains("://")) {
            address = "wss://" + address;
        }
        String deviceUuid = stringOption(WebSocketOption.OPTION_DEVICE_UUID);
        if (!TextUtils.isEmpty(deviceUuid)) {
            address += (address.contains("?") ? "&" : "?") + "dev_uuid=" + URLEncoder.encode(deviceUuid, "UTF-8");
        }
        return new URI(address);
    }

    /**
     * Any non-null value is converted through toString; a missing option gives null.
     */
    private String stringOption(WebSocketOption option) {
        Object value = options.get(option);
        return value != null ? value.toString() : null;
    }

    private long numberOption(WebSocketOption option, long defaultValue) {
        Object value = options.get(option);
        // A value that is not a Number, such as the String "5000", falls back to the default.
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    private void drop(Link dropped) {
        dropped.connection.setListener(null);
        dropped.connection.close(false);
    }

    private void setStatus(int status) {
        for (WebSocketStatusListener listener : listeners) {
            listener.onStatus(status);
        }
    }

    private void notifyError(int code) {
        // A single WebSocketError instance is shared by every listener.
        WebSocketError error = new WebSocketError(code);
        for (WebSocketStatusListener listener : listeners) {
            listener.onError(error);
        }
    }

    private void opened(Link opened) {
        // Events from a dropped or replaced Link are ignored here, as in failed, received and
        // timedOut.
        if (opened != link) {
            return;
        }
        LOG.info("ws#{} open", id);
        // The retry agent is reset on a successful open, before STATUS_OPEN is reported.
        retryAgent.reset();
        setStatus(STATUS_OPEN);
        if (reconnecting) {
            reconnecting = false;
            for (WebSocketCallback callback : callbacks) {
                callback.onReconnect();
            }
        }
    }

    private void failed(Link failed, int code) {
        if (failed != link) {
            return;
        }
        LOG.warn("ws#{} error {}", id, code);
        // link is cleared first, so a second error from the same Link fails the identity check and
        // is not reported twice.
        link = null;
        drop(failed);
        // The status is the error code itself (10 to 13), followed by onError with the same code.
        setStatus(code);
        notifyError(code);
        // A reconnect is scheduled only while started.
        if (started) {
            reconnecting = true;
            retryAgent.scheduleRetry();
        }
    }

    private void received(Link from, String text) {
        if (from != link) {
            return;
        }
        // Each frame is parsed once, and the result is shared by every callback.
        WebSocketMessage message = messageBuilder.build(text);
        // One frame can carry several commands. Each callback gets them in a fixed order, then
        // onMessage. For example, {"update_policy":true,"status_interval":60} gives onIdle,
        // onInterval(60), then onMessage.
        for (WebSocketCallback callback : callbacks) {
            if (message.isUploadLog()) {
                callback.onOpen();
            }
            if (message.getUpdateNotification() != null) {
                callback.onState(message.getUpdateNotification());
            }
            if (message.isUpdatePolicy()) {
                callback.onIdle();
            }
            if (message.isForceLogOff()) {
                callback.onAddress(message.getAddress());
            }
            if (message.getStatusInterval() != null) {
                callback.onInterval(message.getStatusInterval());
            }
            callback.onMessage(message);
        }
    }

    private void timedOut(Link link, long timeoutMs) {
        // The parameter shadows the field, hence this.link. This only notifies the listeners; ping
        // closes the channel itself.
        if (link != this.link) {
            return;
        }
        for (WebSocketStatusListener listener : listeners) {
            listener.onTimeout(timeoutMs);
        }
    }

    /**
     * One connection attempt. Its events are posted to the looper, where those of a connection
     * already dropped are ignored.
     */
    private final class Link implements WebSocketSupport.WebSocketEventListener {
        private final long pingMs;
        private final long readTimeoutMs;
        /**
         * Assigned in connect right after construction, before any connect starts.
         */
        private WebSocketConnection connection;
        // Event loop only
        private long pingsSent;
        private long pongsReceived;

        Link(long pingMs, long readTimeoutMs) {
            this.pingMs = pingMs;
            this.readTimeoutMs = readTimeoutMs;
        }

        @Override
        public void onConnected() {
            LOG.debug("ws#{} socket connected", id);
        }

        @Override
        public void onOpen(WebSocketConnection opened) {
            // Pings are scheduled at once, on the thread that calls onOpen, while opened runs
            // later on the looper.
            startPing(opened.getChannel());
            handler.post(() -> opened(this));
        }

        @Override
        public void onError(int error) {
            handler.post(() -> failed(this, error));
        }

        @Override
        public void onMessage(String message) {
            handler.post(() -> received(this, message));
        }

        @Override
        public void onPong() {
            // Pongs are counted, not matched to pings. After pings 1 and 2, a single pong leaves
            // the count at 1, so the check for ping 2 finds 1 < 2 and closes the channel.
            pongsReceived++;
        }

        @Override
        public void onPing() {
            LOG.trace("ws#{} ping from the gateway", id);
        }

        private void startPing(final Channel channel) {
            // An interval of 0 or less turns pings off, and a null channel is skipped.
            if (pingMs <= 0 || channel == null) {
                return;
            }
            // At a fixed rate, the first ping goes out one interval after open; the task is
            // cancelled when the channel closes.
            final ScheduledFuture<?> pings = channel.eventLoop().scheduleAtFixedRate(
                    () -> ping(channel), pingMs, pingMs, TimeUnit.MILLISECONDS);
            channel.closeFuture().addListener(future -> pings.cancel(false));
        }

        /**
         * A ping without its pong within the read timeout closes the channel, which is then
         * reported as a lost connection.
         */
        private void ping(final Channel channel) {
            // sequence is this ping's ordinal, and it needs that many pongs by its deadline.
            final long sequence = ++pingsSent;
            channel.writeAndFlush(new PingWebSocketFrame());
            if (readTimeoutMs > 0) {
                channel.eventLoop().schedule(() -> {
                    // isActive skips a channel that is already closed. The timeout is posted to
                    // the looper before the channel closes.
                    if (pongsReceived < sequence && channel.isActive()) {
                        LOG.warn("ws#{} no pong in {} ms", id, readTimeoutMs);
                        handler.post(() -> timedOut(this, readTimeoutMs));
                        channel.close();
                    }
                }, readTimeoutMs, TimeUnit.MILLISECONDS);
            }
        }
    }
}
