/*
 * Builds a PUT request that updates one calling card under a team's service desk, and decodes the
 * reply as FulongCallingCardJson. The constructor is private, so callers go through the nested
 * builder. The builder fixes the path from the team code and card id. Each setter adds a form
 * field only when its argument is non-null, and build returns the same accumulated request.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongApiRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongCallingCardJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class CallingCardUpdateRequest extends FulongApiRequest {
    @Override
    public int apiId() {
        return 118;
    }

    @Override
    public String apiName() {
        return "update_cc_info";
    }

    @Override
    public Type responseType() {
        return FulongCallingCardJson.class;
    }

    @Override
    public FulongExecutor.Method method() {
        return FulongExecutor.Method.PUT;
    }

    /**
     * Only the builder can create instances. Both ids are inserted through %s as given, so a null
     * id becomes the text "null" in the path.
     */
    private CallingCardUpdateRequest(FulongAccount account, String teamCode, String card_id) {
        super(account);
        setPath(String.format(Locale.getDefault(), "teams/%s/service_desk/cards/%s", teamCode, card_id));
    }

    public static class CallingCardUpdateBuilder {
        private CallingCardUpdateRequest request;

        public CallingCardUpdateBuilder(FulongAccount account, String team_code, String card_id) {
            request = new CallingCardUpdateRequest(account, team_code, card_id);
        }

        public CallingCardUpdateBuilder setApplicationName(String application_name) {
            if (application_name != null)
                request.addField("application_name", application_name);
            return this;
        }

        public CallingCardUpdateBuilder setDefaultAssigneeId(String default_assignee_id) {
            if (default_assignee_id != null)
                request.addField("default_assignee_id", default_assignee_id);
            return this;
        }

        public CallingCardUpdateBuilder setName(String name) {
            if (name != null)
                request.addField("name", name);
            return this;
        }

        /**
         * The status is sent as decimal text, so 2 becomes the field value "2". A null status
         * omits the field.
         */
        public CallingCardUpdateBuilder setStatus(Integer status) {
            if (status != null)
                request.addField("status", String.valueOf(status));
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so later setter calls still
         * change that request.
         */
        public CallingCardUpdateRequest build() {
            return request;
        }
    }
}
