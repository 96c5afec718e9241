/*
 * Runs a CONNECT-only HTTP proxy on daemon threads: start binds the socket and starts an accept
 * loop, which hands each client to its own thread. serve reads the request head up to the first
 * \r\n\r\n and answers 407 when a username is set and the Basic header differs. It answers 501 for
 * anything but CONNECT. Otherwise it opens the target, directly or through the HTTP upstream's own
 * CONNECT, before it replies 200. Two pipe threads then copy bytes each way, and whichever ends
 * first closes both sockets. stop only closes the listening socket, which ends the accept loop.
 */
package com.galsario.proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STAND-IN for the maker's local proxy library, which can't be had here. It is a small HTTP proxy
 * that answers CONNECT requests with a TCP tunnel to the target, directly or through the upstream
 * HTTP proxy of its config, and asks for the config's credentials (Proxy-Authorization: Basic).
 * The real library also carries a tunnel over the WebSocket relay a request names in its
 * X-SP-WebSocketURI header; this stand-in tunnels to the CONNECT target instead.
 */
public class ProxyServer {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Proxy");

    public static class ProxyConfig {
        public final String host;
        public final int port;
        /** Also accept clients from other hosts (else the proxy listens on host only). */
        public boolean allowLan;
        public String username;
        public String password;
        /** Where tunnels go through; null: straight to the target. Read at each new tunnel. */
        public volatile Proxy upstream;

        public ProxyConfig(String host, int port) {
            this.host = host;
            this.port = port;
        }
    }

    private ProxyConfig config;
    private ServerSocket serverSocket;

    public ProxyServer withConfig(ProxyConfig config) {
        this.config = config;
        return this;
    }

    public ProxyConfig getConfig() {
        return config;
    }

    public int getPort() {
        return serverSocket != null ? serverSocket.getLocalPort() : 0;
    }

    /**
     * Listens on the config's host and port (0: any free port); a failure leaves it stopped.
     */
    public ProxyServer start() {
        try {
            final InetAddress bind = config.allowLan ? null : InetAddress.getByName(config.host);
            serverSocket = new ServerSocket(config.port, 50, bind);
            final Thread thread = new Thread(this::acceptLoop, "ProxyServer");
            thread.setDaemon(true);
            thread.start();
            LOG.info("proxy on {}:{}", config.host, getPort());
        } catch (IOException e) {
            LOG.warn("proxy start failed:", e);
        }
        return this;
    }

    public void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignore) {
            }
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket client = serverSocket.accept();
                final Thread thread = new Thread(() -> serve(client), "ProxyClient");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    LOG.warn("accept failed:", e);
                }
            }
        }
    }

    private void serve(Socket client) {
        try {
            final InputStream in = client.getInputStream();
            final OutputStream out = client.getOutputStream();
            final String[] lines = readHead(in).split("\r\n");
            final String[] request = lines[0].split(" ");
            String auth = null;
            for (int i = 1; i < lines.length; i++) {
                final int colon = lines[i].indexOf(':');
                if (colon > 0 && lines[i].substring(0, colon).trim().equalsIgnoreCase("Proxy-Authorization")) {
                    auth = lines[i].substring(colon + 1).trim();
                }
            }
            if (config.username != null && !expectedAuth().equals(auth)) {
                reply(out, "407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"proxy\"");
                client.close();
                return;
            }
            if (request.length < 2 || !request[0].toUpperCase(Locale.US).equals("CONNECT")) {
                reply(out, "501 Not Implemented");
                client.close();
                return;
            }
            final Socket target = open(request[1]);
            reply(out, "200 Connection established");
            pipe(target.getInputStream(), out, client, target);
            pipe(in, target.getOutputStream(), client, target);
        } catch (IOException e) {
            LOG.debug("tunnel failed: {}", e.toString());
            try {
                client.close();
            } catch (IOException ignore) {
            }
        }
    }

    private String expectedAuth() {
        final String pair = config.username + ":" + (config.password == null ? "" : config.password);
        return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A socket to "host:port", through the upstream proxy (CONNECT) when one is set.
     */
    private Socket open(String hostPort) throws IOException {
        final int colon = hostPort.lastIndexOf(':');
        final String host = hostPort.substring(0, colon);
        final int port = Integer.parseInt(hostPort.substring(colon + 1));
        final Proxy upstream = config.upstream;
        if (upstream == null || upstream.type() != Proxy.Type.HTTP) {
            return new Socket(host, port);
        }
        final Socket socket = new Socket();
        socket.connect(upstream.address());
        socket.getOutputStream().write(("CONNECT " + hostPort + " HTTP/1.1\r\nHost: " + hostPort + "\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        final String status = readHead(socket.getInputStream()).split("\r\n")[0];
        if (!status.matches("HTTP/\\d\\.\\d 200.*")) {
            socket.close();
            throw new IOException("upstream refused: " + status);
        }
        return socket;
    }

    private static void reply(OutputStream out, String status) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static String readHead(InputStream in) throws IOException {
        final ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            final int b = in.read();
            if (b < 0) {
                throw new IOException("closed before the end of the head");
            }
            head.write(b);
            matched = (b == '\r' || b == '\n') && ((matched % 2 == 0) == (b == '\r')) ? matched + 1 : 0;
        }
        return head.toString("ISO-8859-1");
    }

    private static void pipe(InputStream from, OutputStream to, Socket a, Socket b) {
        final Thread thread = new Thread(() -> {
            final byte[] buffer = new byte[16384];
            try {
                int count;
                while ((count = from.read(buffer)) > 0) {
                    to.write(buffer, 0, count);
                    to.flush();
                }
            } catch (IOException ignore) {
            } finally {
                try {
                    a.close();
                    b.close();
                } catch (IOException ignore) {
                }
            }
        }, "ProxyPipe");
        thread.setDaemon(true);
        thread.start();
    }
}
