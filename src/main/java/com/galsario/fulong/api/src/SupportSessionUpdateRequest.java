/*
 * Updates a support session's card name, expiry, name and priority with a PUT, and decodes the
 * reply as FulongActionSSJson. The constructor is private, so the nested builder creates the
 * request with the team code and session id in the path. Each setter adds one form field, and
 * build returns the same instance. None of the setters check for null.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongApiRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongActionSSJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class SupportSessionUpdateRequest extends FulongApiRequest {
    private SupportSessionUpdateRequest(FulongAccount account, String teamCode, String supportSessionId) {
        super(account);
        setPath(String.format(Locale.getDefault(), "/teams/%s/service_desk/support_sessions/%s", teamCode, supportSessionId));
    }

    @Override
    public int apiId() {
        return 91;
    }

    @Override
    public String apiName() {
        return "update_ss_info";
    }

    @Override
    public Type responseType() {
        return FulongActionSSJson.class;
    }

    @Override
    public FulongExecutor.Method method() {
        return FulongExecutor.Method.PUT;
    }

    public static class SupportSessionUpdateBuilder {
        private SupportSessionUpdateRequest request;

        public SupportSessionUpdateBuilder(FulongAccount account, String teamCode, String supportSessionId) {
            request = new SupportSessionUpdateRequest(account, teamCode, supportSessionId);
        }

        /**
         * Without a null check, a null value is still handed to addField. To omit the field, leave
         * this setter uncalled.
         */
        public SupportSessionUpdateBuilder setCardName(String card_name) {
            request.addField("card_name", card_name);
            return this;
        }

        /**
         * The expiry is forwarded as a string, with no parsing or format checks here.
         */
        public SupportSessionUpdateBuilder setExpiresAt(String expires_at) {
            request.addField("expires_at", expires_at);
            return this;
        }

        public SupportSessionUpdateBuilder setName(String name) {
            request.addField("name", name);
            return this;
        }

        /**
         * The priority is taken as text and forwarded unchanged.
         */
        public SupportSessionUpdateBuilder setPriority(String priority) {
            request.addField("priority", priority);
            return this;
        }

        public SupportSessionUpdateRequest build() {
            return request;
        }
    }
}
