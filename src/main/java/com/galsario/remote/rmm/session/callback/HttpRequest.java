/*
 * A mutable description of one request, filled in through setters and read by the code that sends
 * it. A new request defaults to GET with no body, and its user agent comes from the "http.agent"
 * system property.
 */
package com.galsario.remote.rmm.session.callback;

import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP request: where, how, and what to send.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE
    }

    private URI uri;
    private HttpMethod method = HttpMethod.GET;
    private String contentType;
    private String language;
    private String authorization;
    private String body;
    /**
     * Read once, when the object is made; an empty string is used when the property is not set.
     */
    private String userAgent = System.getProperty("http.agent", "");
    private String referer;

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public byte[] getBodyBytes() {
        // Encodes as UTF-8 on each call. A null body yields an empty array rather than null, so
        // callers can use the result without checking it.
        return body != null ? body.getBytes(StandardCharsets.UTF_8) : new byte[0];
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getReferer() {
        return referer;
    }

    @Override
    public String toString() {
        return method + " " + uri;
    }
}
