/*
 * Builds a query for the file logs of one session within a support session, and decodes the reply
 * as FulongSSSessionFileJson. Instances come only from the nested builder, whose constructor fixes
 * the path from three integer ids. Each setter appends a query parameter to the request the
 * builder holds. Page and per-page size are skipped when null, while the time bounds are added as
 * passed.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongApiRequest;
import com.galsario.fulong.json.FulongSSSessionFileJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class SupportSessionFileLogsRequest extends FulongApiRequest {
    /**
     * The int ids are formatted through %s, so 12 simply becomes the path segment "12".
     */
    private SupportSessionFileLogsRequest(FulongAccount account, int teamCode, int supportSessionId, int sessionId) {
        super(account);
        setPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/sessions/%s/file_logs", teamCode, supportSessionId, sessionId));
    }

    @Override
    public int apiId() {
        return 107;
    }

    @Override
    public String apiName() {
        return "ss_session_file";
    }

    @Override
    public Type responseType() {
        return FulongSSSessionFileJson.class;
    }

    public static class SupportSessionFileLogsBuilder {
        private SupportSessionFileLogsRequest request;

        public SupportSessionFileLogsBuilder(FulongAccount account, int teamCode, int supportSessionId, int sessionId) {
            request = new SupportSessionFileLogsRequest(account, teamCode, supportSessionId, sessionId);
        }

        public SupportSessionFileLogsBuilder setEndTime(String endTimeStr) {
            request.addQuery("end_time", endTimeStr);
            return this;
        }

        /**
         * Maps true to "asc" and false to "desc".
         */
        public SupportSessionFileLogsBuilder setOrder(boolean reverse) {
            request.addQuery("order", reverse ? "asc" : "desc");
            return this;
        }

        /**
         * A null page leaves the parameter out; a page of 3 is sent as "3".
         */
        public SupportSessionFileLogsBuilder setPage(Integer page) {
            if (page != null)
                request.addQuery("page", String.valueOf(page));
            return this;
        }

        public SupportSessionFileLogsBuilder setPerPageSize(Integer perPageSize) {
            if (perPageSize != null)
                request.addQuery("per_page_size", String.valueOf(perPageSize));
            return this;
        }

        /**
         * Unlike page, the start time has no null check and is passed to addQuery as given.
         */
        public SupportSessionFileLogsBuilder setStartTime(String startTime) {
            request.addQuery("start_time", startTime);
            return this;
        }

        /**
         * Returns the held instance itself, so further setter calls on this builder keep changing
         * the same request.
         */
        public SupportSessionFileLogsRequest build() {
            return request;
        }
    }
}
