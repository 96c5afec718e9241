/*
 * POSTs a JSON body to support_session_log and decodes the reply as FulongSSLogListJson. The base
 * URL is the account's server URL plus /api/v1/. The nested builder creates the request with a log
 * id, lets the caller attach the raw body string, and build returns the same instance.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongApiRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongSSLogListJson;

import java.lang.reflect.Type;

public class SupportSessionLogInsertRequest extends FulongApiRequest {
    public SupportSessionLogInsertRequest(FulongAccount account, String logId) {
        super(account);
        setPath("support_session_log");
        // Points the request at the account's own server: a server URL S gives S/api/v1/ as the
        // base, with support_session_log appended as the path.
        setBaseUrl(account.getServerUrl() + "/api/v1/");
        setLogId(logId);
    }

    @Override
    public int apiId() {
        return 2001;
    }

    @Override
    public String apiName() {
        return "insert_ss_log";
    }

    @Override
    public Type responseType() {
        return FulongSSLogListJson.class;
    }

    @Override
    public String contentType() {
        return "application/json;charset=utf-8";
    }

    @Override
    public FulongExecutor.Method method() {
        return FulongExecutor.Method.POST;
    }

    public static class SupportSessionLogInsertBuilder {
        private SupportSessionLogInsertRequest request;

        public SupportSessionLogInsertBuilder(FulongAccount account, String logId) {
            request = new SupportSessionLogInsertRequest(account, logId);
        }

        public SupportSessionLogInsertRequest build() {
            return request;
        }

        /**
         * The body is passed through as a string. The contentType override declares it JSON in
         * UTF-8, so the caller must supply already-serialized JSON.
         */
        public SupportSessionLogInsertBuilder setBody(String body) {
            request.setBody(body);
            return this;
        }
    }
}
