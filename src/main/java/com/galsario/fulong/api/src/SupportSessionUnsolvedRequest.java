/*
 * POSTs a caller-supplied JSON body to the unsolved_events path of one support session. The nested
 * builder fixes the path from the team code and support-session id, setBody attaches the raw
 * string, and build returns the same instance. There is no responseType override, so the reply is
 * handled by the base class default.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongApiRequest;
import com.galsario.fulong.executor.FulongExecutor;

import java.util.Locale;

public class SupportSessionUnsolvedRequest extends FulongApiRequest {
    public SupportSessionUnsolvedRequest(FulongAccount account, String teamCode, String supportSessionId) {
        super(account);
        setPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/unsolved_events", teamCode, supportSessionId));
    }

    @Override
    public int apiId() {
        return 129;
    }

    @Override
    public String apiName() {
        return "ss_set_unsolved";
    }

    @Override
    public FulongExecutor.Method method() {
        return FulongExecutor.Method.POST;
    }

    @Override
    public String contentType() {
        return "application/json;charset=utf-8";
    }

    public static class SupportSessionUnsolvedBuilder {
        private SupportSessionUnsolvedRequest request;

        public SupportSessionUnsolvedBuilder(FulongAccount account, String teamCode, String supportSessionId) {
            request = new SupportSessionUnsolvedRequest(account, teamCode, supportSessionId);
        }

        public SupportSessionUnsolvedRequest build() {
            return request;
        }

        /**
         * The string is sent as is under the JSON UTF-8 content type, so it must already be
         * serialized JSON. Calling this again replaces the body through setBody.
         */
        public SupportSessionUnsolvedBuilder setBody(String body) {
            request.setBody(body);
            return this;
        }
    }
}
