package com.galsario.fulong.api;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.executor.FulongExecutor;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of the Fulong cloud API, as a FulongTask hands it to the executor. The address is the
 * context's server address plus the API root plus the path set here; subclasses (under the names
 * FulongAPI and FulongApiRequest) fill path, parameters and body and say how to read the answer.
 */
public abstract class FulongRequest {
    static final String API_ROOT = "/api/v2/";

    private final FulongContext account;
    private String baseUrl;
    private String path = "";
    private final Map<String, String> query = new LinkedHashMap<>();
    private final Map<String, String> fields = new LinkedHashMap<>();
    private String body;

    protected FulongRequest(FulongContext account) {
        this.account = account;
    }

    public FulongContext getAccount() {
        return account;
    }

    /**
     * The number naming this call in logs.
     */
    public int getCode() {
        return 0;
    }

    public String getActionName() {
        return getClass().getSimpleName();
    }

    /**
     * The class the answer's data is read into; null keeps it unread.
     */
    public Type getResponseType() {
        return null;
    }

    public FulongExecutor.Method getHttpMethod() {
        return FulongExecutor.Method.GET;
    }

    /**
     * Null lets the executor pick: form fields are sent url-encoded.
     */
    public String getContentType() {
        return null;
    }

    public boolean isAuthRequired() {
        return true;
    }

    /**
     * The bearer token sent when authorization is required: the session's, unless the request
     * names its own.
     */
    public String getAccessToken() {
        return account.getSession().getAccessToken();
    }

    protected void setPath(String path) {
        this.path = path;
    }

    /**
     * Replaces the server address and API root for this call; the path is added to it.
     */
    protected void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * A null value leaves the parameter out.
     */
    protected void addQueryParam(String key, Object value) {
        if (value != null) {
            query.put(key, String.valueOf(value));
        }
    }

    /**
     * A null value is sent as an empty field.
     */
    protected void addBodyParam(String key, Object value) {
        fields.put(key, value == null ? "" : String.valueOf(value));
    }

    protected void setBody(String body) {
        this.body = body;
    }

    public String getUrl() {
        String base = baseUrl;
        if (base == null) {
            String server = account.getServerUrl();
            base = (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + API_ROOT;
        }
        // a path written with a leading '/' still goes under the root: one slash between them
        StringBuilder url = new StringBuilder(base.endsWith("/") && path.startsWith("/") ? base + path.substring(1) : base + path);
        char separator = path.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : query.entrySet()) {
            url.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            separator = '&';
        }
        return url.toString();
    }

    /**
     * The body set with setBody, else the form fields url-encoded, else null.
     */
    public String getBody() {
        if (body != null || fields.isEmpty()) {
            return body;
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return form.toString();
    }

    public boolean hasFormBody() {
        return body == null && !fields.isEmpty();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return getActionName() + "(" + getCode() + ")";
    }
}
