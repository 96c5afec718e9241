/*
 * Sends one FulongRequest over a fresh HttpURLConnection and turns the outcome into a
 * FulongResponse. execute opens the connection through open, which sets timeouts and installs
 * CertificateStore's trust manager. It then adds headers and the body and passes the HTTP status
 * and text to answer. answer maps 407, 401/403 and text not in the cloud's shape to result codes;
 * otherwise it reads data into the request's response type and picks up an optional command.
 * Exceptions on the way go to failure, which chooses a code through resultOf.
 */
package com.galsario.fulong.executor;

import android.util.Base64;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.GsonHolder;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.json.FulongCommandJson;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.security.CertificateStore;
import com.galsario.fulong.security.TrustAllHostnameVerifier;
import com.galsario.fulong.tracking.FulongTracker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one FulongRequest over HTTP(S) and reads the answer {"code", "message", "data"}.
 */
public class FulongExecutor {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Fulong");
    /**
     * Used for both the connect and the read timeout, so each phase gives up after 15 seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    public enum Method {
        GET, POST, PUT, DELETE
    }

    /**
     * How a call ended. HTTP_RESULT_SUCC means an answer in the cloud's format came back, whatever
     * its code says.
     */
    public static final class ResultCode {
        public static final int CANCELLED = 1;
        public static final int HTTP_RESULT_SUCC = 2;
        /** The session token was refused. */
        public static final int AUTH_FAILED = 3;
        /** HTTP 407: the server or a proxy on the way asks for a proxy. */
        public static final int PROXY_AUTH_REQUIRED = 6;
        /** The credentials of a call that needs no session were refused. */
        public static final int REFUSED = 7;
        public static final int NETWORK_ERROR = 8;
        /** An answer that is not in the cloud's format. */
        public static final int SERVER_ERROR = 9;
        public static final int UNTRUSTED_CERTIFICATE = 12;

        private ResultCode() {
        }
    }

    public FulongResponse execute(FulongRequest request) {
        FulongContext account = request.getAccount();
        HttpURLConnection connection = null;
        try {
            // A proxy set on the account wins; only when it has none is the tracker's used, and
            // null from both lets open use the system's.
            Proxy proxy = account.getProxy() != null ? account.getProxy() : FulongTracker.getInstance().getProxy();
            connection = open(new URL(request.getUrl()), proxy);
            connection.setRequestMethod(request.getHttpMethod().name());
            connection.setRequestProperty("Accept", "application/json");
            // The token header goes only on requests that declare they need a session, and only
            // once a token exists; otherwise the call goes out without one.
            if (request.isAuthRequired() && request.getAccessToken() != null) {
                connection.setRequestProperty("Authorization", "Bearer " + request.getAccessToken());
            }
            if (account.getProxyUser() != null && !account.getProxyUser().isEmpty()) {
                // A null proxy password becomes empty, so user "u" with no password is encoded
                // from "u:".
                String credentials = account.getProxyUser() + ":" + (account.getProxyPassword() == null ? "" : account.getProxyPassword());
                connection.setRequestProperty("Proxy-Authorization",
                        "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            }
            String body = request.getBody();
            if (body != null) {
                String type = request.getContentType();
                // An explicit content type wins; otherwise it is form-encoded if the request built
                // a form body, else JSON in UTF-8.
                if (type == null) {
                    type = request.hasFormBody() ? "application/x-www-form-urlencoded" : "application/json;charset=utf-8";
                }
                connection.setRequestProperty("Content-Type", type);
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // From 400 up the text comes from the error stream, which can be null; readAll then
            // yields an empty string, so answer still runs.
            String text = readAll(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            LOG.trace("{} {} -> {}", request.getHttpMethod(), request.getUrl(), status);
            return answer(request, status, text);
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            LOG.warn("{} failed: {}", request, e.toString());
            return failure(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Opens a connection that trusts what CertificateStore trusts, through the proxy given, or the
     * system's when none is given (null or NO_PROXY).
     */
    public static HttpURLConnection open(URL url, Proxy proxy) throws IOException, GeneralSecurityException {
        // A DIRECT proxy is treated like null and opens without an explicit proxy, leaving the
        // choice to the system.
        HttpURLConnection connection = (HttpURLConnection) (proxy == null || proxy.type() == Proxy.Type.DIRECT
                ? url.openConnection() : url.openConnection(proxy));
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setUseCaches(false);
        if (connection instanceof HttpsURLConnection) {
            CertificateStore store = CertificateStore.getInstance();
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new X509TrustManager[]{store.getTrustManager()}, null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
            // When CertificateStore has host name checks turned off, the connection's host name
            // verifier is replaced with TrustAllHostnameVerifier.
            if (!store.isHostnameVerifyEnabled()) {
                ((HttpsURLConnection) connection).setHostnameVerifier(new TrustAllHostnameVerifier());
            }
        }
        return connection;
    }

    /**
     * The result code for a connection that failed: untrusted certificate, a proxy that wants
     * authorization for a tunnel, or no network.
     */
    public static int resultOf(Exception error) {
        if (CertificateStore.UntrustedCertificateException.chainOf(error) != null) {
            return ResultCode.UNTRUSTED_CERTIFICATE;
        }
        String message = error.getMessage();
        // An exception message containing " 407", with the leading space, is taken as a proxy
        // refusing the tunnel; certificate failures were ruled out first.
        if (message != null && message.contains(" 407")) {
            return ResultCode.PROXY_AUTH_REQUIRED;
        }
        return ResultCode.NETWORK_ERROR;
    }

    public static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // Reads until read returns -1 at end of stream; the buffer size limits each chunk, not
            // the total.
            while ((count = stream.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
    }

    private static FulongResponse failure(Exception e) {
        X509Certificate[] chain = CertificateStore.UntrustedCertificateException.chainOf(e);
        // A failed connection has no HTTP status or cloud code, so both are 0, and the exception
        // message becomes the message.
        return new FulongResponse(resultOf(e), 0, 0, e.getMessage(), null, chain);
    }

    private static FulongResponse answer(FulongRequest request, int status, String text) {
        JsonObject json = null;
        try {
            JsonElement element = JsonParser.parseString(text);
            // Text that parses but is not an object, such as an empty body or an array, is handled
            // like unparseable text.
            json = element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            // not the cloud's format
        }
        // Without a "code" the HTTP status stands in as the code; for example, a 502 with an HTML
        // page gives code 502.
        int code = json != null && json.has("code") ? json.get("code").getAsInt() : status;
        String message = json != null && json.has("message") && !json.get("message").isJsonNull()
                ? json.get("message").getAsString() : null;
        // HTTP statuses are checked before the body's shape, so a 407, 401 or 403 gets its own
        // result even when the text is not JSON.
        if (status == HttpURLConnection.HTTP_PROXY_AUTH) {
            return new FulongResponse(ResultCode.PROXY_AUTH_REQUIRED, status, code, message, null, null);
        }
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
            // A 401 on a request that needs a session becomes AUTH_FAILED, the code AuthClient
            // reacts to; the same status on a request without a session becomes REFUSED.
            int result = request.isAuthRequired() ? ResultCode.AUTH_FAILED : ResultCode.REFUSED;
            return new FulongResponse(result, status, code, message, null, null);
        }
        // Any other status whose text lacks "code" is SERVER_ERROR, with the HTTP status kept as
        // the code.
        if (json == null || !json.has("code")) {
            return new FulongResponse(ResultCode.SERVER_ERROR, status, code, message, null, null);
        }
        Object body = null;
        // Data is decoded only for the success code and a request that names a response type; any
        // other code leaves the body null but still returns HTTP_RESULT_SUCC with the cloud's code
        // and message.
        if (code == FulongResponse.CODE_SUCCESS && request.getResponseType() != null && json.has("data")) {
            try {
                body = GsonHolder.getGson().fromJson(json.get("data"), request.getResponseType());
            } catch (JsonParseException e) {
                // A data object that does not fit the response type turns the whole answer into
                // SERVER_ERROR.
                return new FulongResponse(ResultCode.SERVER_ERROR, status, code, e.getMessage(), null, null);
            }
        }
        FulongResponse response = new FulongResponse(ResultCode.HTTP_RESULT_SUCC, status, code, message, body, null);
        // The command is read whatever the code, and one that fails to parse is only logged, so
        // the caller still gets the main answer.
        if (json.has("command") && json.get("command").isJsonObject()) {
            try {
                response.setCommand(GsonHolder.getGson().fromJson(json.get("command"), FulongCommandJson.class));
            } catch (JsonParseException e) {
                LOG.warn("command not read: {}", e.toString());
            }
        }
        return response;
    }
}
