/*
 * Runs a Netty websocket server on the loopback address, where each connection's handler upgrades
 * any HTTP request that carries an Upgrade: websocket header, records the handshake only once it
 * succeeds, and then adds the channel to the shared client group. Pings are counted and echoed
 * back as pongs, received text frames are kept in a list, and send and closeClients write to every
 * channel in the group. start must run before send or stop; stop closes the clients, the listening
 * channel and the single-thread event loop, and does nothing when start has not been called.
 */
package stubs.gateway;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.netty.util.concurrent.GlobalEventExecutor;

/**
 * Stands in for the policy's websocket gateway (the policy's web_socket.api_gateway) that the
 * app's WebSocketServiceImpl keeps a connection to. A Netty websocket server on 127.0.0.1: it
 * accepts the upgrade on any path, records each handshake (path, dev_uuid, Authorization,
 * User-Agent), answers pings with pongs, records the text frames it receives, and sends the text
 * frames a test (or the console, when run alone) gives it to every connected client. The app reads
 * a frame as the JSON command described in WebSocketMessage, e.g. {"upload_log": true}.
 * Run alone: java stubs.gateway.GatewayStub [port]; each line typed is sent as a text frame, and
 * the line "close" closes the clients.
 */
public class GatewayStub {

    /**
     * One opening handshake the stand-in accepted.
     */
    public static final class Handshake {
        public final String uri;
        public final String devUuid;
        public final String authorization;
        public final String userAgent;

        Handshake(String uri, String devUuid, String authorization, String userAgent) {
            this.uri = uri;
            this.devUuid = devUuid;
            this.authorization = authorization;
            this.userAgent = userAgent;
        }

        @Override
        public String toString() {
            return uri + " dev_uuid=" + devUuid + " Authorization=" + authorization + " User-Agent=" + userAgent;
        }
    }

    private final List<Handshake> handshakes = new CopyOnWriteArrayList<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final AtomicInteger pings = new AtomicInteger();
    private final ChannelGroup clients = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    private EventLoopGroup group;
    private Channel server;
    private String address;

    /**
     * Listens on 127.0.0.1; port 0 picks a free one. Returns the address to give the app
     * (ws://127.0.0.1:port/gateway).
     */
    public synchronized String start(int port) throws InterruptedException {
        group = new NioEventLoopGroup(1);
        server = new ServerBootstrap()
                .group(group)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536), new Connection());
                    }
                })
                .bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)).sync().channel();
        InetSocketAddress bound = (InetSocketAddress) server.localAddress();
        address = "ws://127.0.0.1:" + bound.getPort() + "/gateway";
        return address;
    }

    public synchronized void stop() {
        if (group != null) {
            clients.close().awaitUninterruptibly();
            server.close().awaitUninterruptibly();
            group.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).awaitUninterruptibly();
            group = null;
        }
    }

    public String getAddress() {
        return address;
    }

    public List<Handshake> getHandshakes() {
        return new ArrayList<>(handshakes);
    }

    public List<String> getReceived() {
        return new ArrayList<>(received);
    }

    /** Pings received (each answered with a pong). */
    public int getPingCount() {
        return pings.get();
    }

    public int getClientCount() {
        return clients.size();
    }

    /**
     * Sends a text frame to every connected client; returns how many it went to.
     */
    public int send(String text) {
        int count = clients.size();
        clients.writeAndFlush(new TextWebSocketFrame(text)).awaitUninterruptibly();
        return count;
    }

    /**
     * Closes every client with a close frame (1000), as a gateway going away does.
     */
    public void closeClients() {
        for (Channel client : clients) {
            client.writeAndFlush(new CloseWebSocketFrame(1000, "gateway closing"))
                    .addListener(ChannelFutureListener.CLOSE).awaitUninterruptibly();
        }
    }

    private final class Connection extends SimpleChannelInboundHandler<Object> {
        private WebSocketServerHandshaker handshaker;

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
            if (msg instanceof FullHttpRequest) {
                upgrade(ctx, (FullHttpRequest) msg);
            } else if (msg instanceof PingWebSocketFrame) {
                pings.incrementAndGet();
                ctx.writeAndFlush(new PongWebSocketFrame(((WebSocketFrame) msg).content().retain()));
            } else if (msg instanceof TextWebSocketFrame) {
                String text = ((TextWebSocketFrame) msg).text();
                received.add(text);
                System.out.println("[gateway stand-in] received: " + text);
            } else if (msg instanceof CloseWebSocketFrame) {
                handshaker.close(ctx.channel(), ((CloseWebSocketFrame) msg).retain());
            }
        }

        private void upgrade(ChannelHandlerContext ctx, FullHttpRequest request) {
            if (!"websocket".equalsIgnoreCase(request.headers().get(HttpHeaderNames.UPGRADE))) {
                DefaultFullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                        HttpResponseStatus.BAD_REQUEST, Unpooled.copiedBuffer("websocket only", StandardCharsets.UTF_8));
                response.headers().set(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
                ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
                return;
            }
            String location = "ws://" + request.headers().get(HttpHeaderNames.HOST) + request.uri();
            handshaker = new WebSocketServerHandshakerFactory(location, null, false).newHandshaker(request);
            if (handshaker == null) {
                WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
                return;
            }
            List<String> devUuid = new QueryStringDecoder(request.uri()).parameters().get("dev_uuid");
            final Handshake handshake = new Handshake(request.uri(), devUuid != null ? devUuid.get(0) : null,
                    request.headers().get(HttpHeaderNames.AUTHORIZATION), request.headers().get(HttpHeaderNames.USER_AGENT));
            handshaker.handshake(ctx.channel(), request).addListener((ChannelFutureListener) future -> {
                if (future.isSuccess()) {
                    handshakes.add(handshake);
                    clients.add(future.channel());
                    System.out.println("[gateway stand-in] client connected: " + handshake);
                }
            });
        }
    }

    public static void main(String[] args) throws Exception {
        GatewayStub gateway = new GatewayStub();
        System.out.println("[gateway stand-in] listening on " + gateway.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            if (line.equals("close")) {
                gateway.closeClients();
            } else if (!line.isEmpty()) {
                System.out.println("[gateway stand-in] sent to " + gateway.send(line) + " client(s)");
            }
        }
        gateway.stop();
    }
}
