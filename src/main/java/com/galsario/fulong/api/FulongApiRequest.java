/*
 * Lets service-desk requests describe themselves through short hooks (apiId, apiName,
 * responseType, method, contentType) whose defaults match FulongRequest's. The final overrides
 * route FulongRequest's getters to those hooks, so a subclass can override only the hooks.
 * addQuery and addField feed the query and form maps, and a log token set here replaces the
 * session token.
 */
package com.galsario.fulong.api;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.executor.FulongExecutor;

import java.lang.reflect.Type;

/**
 * FulongRequest under the names the service-desk requests use.
 */
public abstract class FulongApiRequest extends FulongRequest {
    /**
     * Null until setLogId; while null, authorization uses the session token.
     */
    private String logId;

    protected FulongApiRequest(FulongAccount account) {
        super(account);
    }

    public int apiId() {
        return 0;
    }

    public String apiName() {
        return getClass().getSimpleName();
    }

    public Type responseType() {
        return null;
    }

    public FulongExecutor.Method method() {
        return FulongExecutor.Method.GET;
    }

    public String contentType() {
        return null;
    }

    @Override
    public final int getCode() {
        return apiId();
    }

    @Override
    public final String getActionName() {
        return apiName();
    }

    @Override
    public final Type getResponseType() {
        return responseType();
    }

    @Override
    public final FulongExecutor.Method getHttpMethod() {
        return method();
    }

    @Override
    public final String getContentType() {
        return contentType();
    }

    protected void addQuery(String key, Object value) {
        // A null value leaves the query parameter out, whereas addField sends null as an empty
        // field.
        addQueryParam(key, value);
    }

    protected void addField(String key, Object value) {
        addBodyParam(key, value);
    }

    /**
     * The support session log calls are authorized by their log token (the answer of
     * SupportSessionLogTokenRequest) instead of the session token.
     */
    protected void setLogId(String logId) {
        this.logId = logId;
    }

    @Override
    public String getAccessToken() {
        return logId != null ? logId : super.getAccessToken();
    }
}
