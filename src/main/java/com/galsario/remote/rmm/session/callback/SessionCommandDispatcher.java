/*
 * Implements SessionCallback by posting a JSON body to the given callback URI for each of launch,
 * start and stop. Each action has its own RequestBuilder, which owns one HttpRequest and one
 * HttpCallback; a call cancels that builder's pending work and then enqueues the request again
 * with a fresh body. setProxy and setToken apply to all three builders, and a blank session id is
 * replaced by a random 12-character one. Responses are only recorded as a status code, and no
 * request is ever repeated.
 */
package com.galsario.remote.rmm.session.callback;

import android.text.TextUtils;

import java.net.URI;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionCommandDispatcher implements SessionCallback {
    private final static Logger logger = LoggerFactory.getLogger("ST-RMM");

    private final RequestBuilder launch = new LaunchRequestBuilder();
    private final RequestBuilder start  = new StartRequestBuilder();
    private final RequestBuilder stop   = new StopRequestBuilder();

    private static abstract class RequestBuilder {
        private final HttpCallbackBase callback;
        private final HttpRequest            request;
        /**
         * Stays 0 until a response arrives, and keeps its last value when a later attempt fails.
         */
        private int               responseCode;
        /**
         * A failed attempt has a null response, so reading its code throws and is logged.
         * Returning false means HttpCallback never repeats these requests.
         */
        private final HttpCallbackBase.HttpResultListener     resultListener = new HttpCallbackBase.HttpResultListener() {
            @Override
            public boolean onResult(HttpCallbackBase.HttpResult result, String errorMessage, HttpCallbackBase.HttpResponse response) {
                logger.trace("result:{}, message;{}, response:{}", result, errorMessage, response);
                try {
                    responseCode = response.getResponseCode();
                } catch (Exception e) {
                    logger.warn("Exception:\n", e);
                }
                return false;
            }
        };

        /**
         * Every request is a JSON POST tagged with the device's language code.
         */
        public RequestBuilder() {
            request = new HttpRequest();
            request.setMethod(HttpRequest.HttpMethod.POST);
            request.setContentType("application/json");
            request.setLanguage(Locale.getDefault().getLanguage());
            callback = new HttpCallback();

        }

        public int getResponseCode() {
            return responseCode;
        }

        public void applyProxy(boolean enabled, String user, String password) {
            if (callback != null) {
                callback.applyProxy(enabled, user, password);
            }
        }

        /**
         * HttpCallback sends this value as "Basic " plus the token in the Authorization header.
         */
        public void setToken(String token) {
            request.setAuthorization(token);
        }

        /**
         * The single HttpRequest is updated in place for each call. A bad URI or other failure is
         * logged and nothing is enqueued.
         */
        public synchronized void send(String callback, String token, String sessionId) {
            try {
                URI uri = new URI(callback);
                request.setUri(uri);

                String body = buildRequestBody(token, sessionId);
                request.setBody(body);

                this.callback.enqueue(request, resultListener);
            } catch (Throwable e) {
                logger.warn("Invalid argument:\n", e);
            }
        }

        /**
         * Shares the builder's lock with send, so a cancel and a send never interleave.
         */
        public synchronized void cancel() {
            if (callback != null) {
                callback.cancel();
            }
        }

        abstract public String buildRequestBody(String token, String sessionId);
    }

    /**
     * {"action":"launch","version":1,"sessionid":"333"}
     */
    private static class LaunchRequestBuilder extends RequestBuilder {
        public LaunchRequestBuilder() {
            super();
        }

        @Override
        public String buildRequestBody(String token, String sessionId) {
            // Launch bodies carry no token even when one is given.
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = new SessionIdGenerator(12).generate();
            }
            JSONObject body = new JSONObject();
            try {
                body.put("action"   , "launch");
                body.put("version"  , 1);
                body.put("sessionid", sessionId);
            } catch (JSONException e) {
                logger.warn("Exception:\n", e);
            }
            return body.toString();
        }
    }

    private static class StartRequestBuilder extends RequestBuilder {
        public StartRequestBuilder() {
            super();
        }

        /**
         * Same as launch but also carries the token in the body, separate from the Authorization
         * header.
         */
        @Override
        public String buildRequestBody(String token, String sessionId) {
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = new SessionIdGenerator(12).generate();
            }
            JSONObject body = new JSONObject();
            try {
                body.put("action"   , "start");
                body.put("version"  , 1);
                body.put("token"    , token);
                body.put("sessionid", sessionId);
            } catch (JSONException e) {
                logger.warn("Exception:\n", e);
            }
            return body.toString();
        }
    }

    private static class StopRequestBuilder extends RequestBuilder {
        public StopRequestBuilder() {
            super();
        }

        /**
         * Same fields as start, with action "stop".
         */
        @Override
        public String buildRequestBody(String token, String sessionId) {
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = new SessionIdGenerator(12).generate();
            }
            JSONObject body = new JSONObject();
            try {
                body.put("action"   , "stop");
                body.put("version"  , 1);
                body.put("token"    , token);
                body.put("sessionid", sessionId);
            } catch (JSONException e) {
                logger.warn("Exception:\n", e);
            }
            return body.toString();
        }
    }

    /**
     * 產生一個安全的亂數
     */
    public static class SessionIdGenerator {
        /**
         * Reused by every generate call on this instance; new String copies it, so earlier results
         * are not affected.
         */
        private final char[] buffer;
        private final Random random = new SecureRandom();

        public SessionIdGenerator(int length) {
            // Lengths below 1 are rejected.
            if (length < 1) throw new IllegalArgumentException("length < 1: " + length);
            buffer = new char[length];
        }

        public String generate() {
            // Each character is drawn uniformly from 36 symbols, so 12 characters give 36^12,
            // about 4.7 × 10^18, possible ids.
            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = ALPHANUMERIC[random.nextInt(ALPHANUMERIC.length)];
            }
            return new String(buffer);
        }

        /**
         * Digits then lowercase letters, 36 characters, no uppercase.
         */
        private static final char[] ALPHANUMERIC;
        static {
            StringBuilder result = new StringBuilder();
            for (char c = '0'; c <= '9'; c++) {
                result.append(c);
            }
            for (char c = 'a'; c <= 'z'; c++) {
                result.append(c);
            }
            ALPHANUMERIC = result.toString().toCharArray();
        }
    }

    @Override
    public void launch(String callback, String token, String sessionId) {
        logger.trace("");
        // Cancelling first drops any pending launch before the request is reused.
        launch.cancel();
        launch.send(callback, token, sessionId);
    }

    @Override
    public void start(String callback, String token, String sessionId) {
        logger.trace("");
        start.cancel();
        start.send(callback, token, sessionId);
    }

    @Override
    public void stop(String callback, String token, String sessionId) {
        logger.trace("");
        stop.cancel();
        stop.send(callback, token, sessionId);
    }

    /**
     * Applied to each builder's own HttpCallback.
     */
    public void setProxy(boolean enabled, String proxyUser, String proxyPassword) {
        launch.applyProxy(enabled, proxyUser, proxyPassword);
        start.applyProxy(enabled, proxyUser, proxyPassword);
        stop.applyProxy(enabled, proxyUser, proxyPassword);
    }

    /**
     * One shared Authorization token for all three actions, independent of the token placed in
     * start and stop bodies.
     */
    public void setToken(String token) {
        launch.setToken(token);
        start.setToken(token);
        stop.setToken(token);
    }
}
