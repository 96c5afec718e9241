/*
 * Performs HTTP requests described by HttpRequest: enqueue wraps a request and its listener in an
 * HttpRequestTask and hands it to HttpCallbackBase.execute. Each attempt opens an
 * HttpURLConnection, through the system default HTTP proxy when proxying is on and a host is set,
 * sends headers and any POST or PUT body, then passes the status and body stream to the listener.
 * The listener's boolean return decides whether the same request is sent again after five seconds,
 * with the connection and stream closed between attempts.
 */
package com.galsario.remote.rmm.session.callback;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpCallback extends HttpCallbackBase {
    // Log cat
    private final static Logger logger = LoggerFactory.getLogger("ST-RMM");

    /**
     * Each call creates a new task holding the given request and listener references.
     */
    @Override
    public void enqueue(HttpRequest request, HttpResultListener listener) {
        execute(new HttpRequestTask(request, listener));
    }

    class HttpRequestTask implements Runnable {
        private final HttpRequest        request;
        private final HttpResultListener listener;

        public HttpRequestTask(HttpRequest request, HttpResultListener listener) {
            this.request = request;
            this.listener = listener;
        }

        private HttpURLConnection openConnection() throws IOException {
            URL url = null;
            try {
                // A malformed URL becomes an AssertionError; run catches Throwable, so it still
                // ends in handleException.
                url = request.getUri().toURL();
            } catch (MalformedURLException e) {
                throw new AssertionError(e);
            }

            final HttpRequest.HttpMethod method = request.getMethod();

            final boolean enableProxy = isProxyEnabled();

            HttpURLConnection hc = null;

            if (enableProxy) {
                // 取得網路預設的 proxy 設定
                String proxyHost = android.net.Proxy.getDefaultHost();
                int proxyPort = android.net.Proxy.getDefaultPort();

                // An empty default host leaves hc null, and the direct connection below is used
                // instead.
                if (!TextUtils.isEmpty(proxyHost)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Use proxy:{}, Port:{}", proxyHost, proxyPort);
                    }
                    SocketAddress proxyAddr = new InetSocketAddress(proxyHost, proxyPort);
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddr);

                    hc = (HttpURLConnection) url.openConnection(proxy);

                    // Enable Proxy-Authorization
                    if (hc != null && !TextUtils.isEmpty(getProxyUser())) {
                        // Example: user "a" and password "b" give "a:b", sent as "Basic YTpi";
                        // NO_WRAP keeps a newline out of the header. A null password is
                        // concatenated as the text "null".
                        final String credentials = getProxyUser() + ":" + getProxyPassword();
                        final String basicAuth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                        logger.trace("enable Proxy-Authorization");
                        hc.setRequestProperty("Proxy-Authorization", basicAuth);
                    }
                }
            }

            if (hc == null) {
                hc = (HttpURLConnection) url.openConnection();
            }

            hc.setRequestMethod(method.toString());
            hc.setRequestProperty("Accept", "*/*");
            hc.setRequestProperty("User-Agent", request.getUserAgent());
            hc.setRequestProperty("Accept-Language", request.getLanguage());
            if (request.getContentType() != null) {
                hc.setRequestProperty("Content-Type", request.getContentType());
            }
            if (request.getReferer() != null) {
                hc.setRequestProperty("Referer", request.getReferer());
            }
            // The stored value is sent after "Basic " without further encoding, so the caller
            // supplies it ready to use.
            if (request.getAuthorization() != null) {
                hc.setRequestProperty("Authorization", "Basic " + request.getAuthorization());
            }

            // Connecting and reading each time out after 15 seconds.
            hc.setConnectTimeout(15 * 1000);
            hc.setReadTimeout(15 * 1000);

            byte[] bodyBuf = null;
            // POST and PUT need a non-null body; writing it uses fixed-length streaming and opens
            // the connection. GET and DELETE send none, and any other method throws, which run
            // reports through handleException.
            switch (method) {
                case POST:
                case PUT:
                    bodyBuf = request.getBodyBytes();
                    hc.setDoOutput(true);
                    hc.setFixedLengthStreamingMode(bodyBuf.length);
                    hc.getOutputStream().write(bodyBuf);
                    break;
                case GET:
                case DELETE:
                    break;
                default:
                    throw new IllegalArgumentException("Invalid http method:" + method);
            }
            if (DEBUG) {
                // the body may carry a token, so only its size is logged
                logger.info("{}@{}: {} {} {}"
                        , hc.getClass().getSimpleName()
                        , Integer.toHexString(hc.hashCode())
                        , hc.getRequestMethod()
                        , hc.getURL().toString()
                        , bodyBuf != null ? bodyBuf.length + " bytes" : null);
            }
            return hc;
        }

        @Override
        public void run() {
            // Set by the listener each attempt; true sends the same request again.
            boolean repeat = false;
            do {
                // Reset per attempt, so a repeat never reports the previous attempt's result.
                HttpResult result   = HttpResult.RESULT_UNKNOWN;
                HttpResponse       response = null;
                String      errorMessage  = null;

                HttpURLConnection hc = null;
                InputStream       is = null;
                try {
                    hc = openConnection();
                    if (hc != null) {
                        // Sends the request and reads the status line; an error status such as 404
                        // still returns normally here.
                        int statusCode = hc.getResponseCode();

                        try {
                            is = hc.getInputStream();
                        } catch (IOException e) {
                            // error status has no input stream
                        }
                        // Any completed HTTP exchange counts as success, including 4xx and 5xx, so
                        // the listener must check the status code.
                        result = HttpResult.RESULT_SUCC;
                        errorMessage = hc.getResponseMessage();

                        response = new HttpResponse(statusCode, is);
                    }
                } catch (Throwable t) {
                    result = handleException(t);
                    errorMessage = t.toString();
                } finally {
                    if (DEBUG) {
                        logger.info("HttpRequest:{} - {} ({})", request, response != null ? response.getResponseCode() : null, result);
                    }
                    // The listener runs in finally, so it is told about exceptions too, and it
                    // runs before the connection and stream are closed; it must read the body
                    // before returning.
                    if (listener != null) {
                        repeat = listener.onResult(result, errorMessage, response);
                    }
                }
                if (hc != null) {
                    hc.disconnect();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        logger.warn("Exception:\n", e);
                    }
                }
                // Waits five seconds between attempts; an interrupt restores the thread's
                // interrupt flag and stops repeating.
                if (repeat) {
                    try {
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        repeat = false;
                    }
                }
            } while (repeat);
        }
    }
}
