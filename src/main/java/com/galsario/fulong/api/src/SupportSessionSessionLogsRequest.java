/*
 * Builds a query for the session logs of one support session and decodes the reply as
 * FulongSSSessionJson. Only the nested builder can construct it, taking the path from two integer
 * ids. Its setters append query parameters for the time range, order and paging, and build hands
 * back the same instance. Page and per-page size are skipped when null; the time bounds are added
 * as given.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongApiRequest;
import com.galsario.fulong.json.FulongSSSessionJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class SupportSessionSessionLogsRequest extends FulongApiRequest {
    private SupportSessionSessionLogsRequest(FulongAccount account, int teamCode, int supportSessionId) {
        super(account);
        setPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/session_logs", teamCode, supportSessionId));
    }

    @Override
    public int apiId() {
        return 104;
    }

    @Override
    public String apiName() {
        return "ss_session";
    }

    @Override
    public Type responseType() {
        return FulongSSSessionJson.class;
    }

    public static class SupportSessionSessionLogsBuilder {
        private SupportSessionSessionLogsRequest request;

        public SupportSessionSessionLogsBuilder(FulongAccount account, int teamCode, int supportSessionId) {
            request = new SupportSessionSessionLogsRequest(account, teamCode, supportSessionId);
        }

        public SupportSessionSessionLogsBuilder setEndTime(String endTimeStr) {
            request.addQuery("end_time", endTimeStr);
            return this;
        }

        /**
         * Maps true to "asc" and false to "desc", the same mapping the file logs builder uses.
         */
        public SupportSessionSessionLogsBuilder setOrder(boolean reverse) {
            request.addQuery("order", reverse ? "asc" : "desc");
            return this;
        }

        public SupportSessionSessionLogsBuilder setPage(Integer page) {
            if (page != null)
                request.addQuery("page", String.valueOf(page));
            return this;
        }

        /**
         * A null size leaves the parameter out; a size of 50 is sent as "50".
         */
        public SupportSessionSessionLogsBuilder setPerPageSize(Integer perPageSize) {
            if (perPageSize != null)
                request.addQuery("per_page_size", String.valueOf(perPageSize));
            return this;
        }

        /**
         * Has no null check, so the start time is passed to addQuery exactly as received.
         */
        public SupportSessionSessionLogsBuilder setStartTime(String startTime) {
            request.addQuery("start_time", startTime);
            return this;
        }

        /**
         * Returns the held request itself, not a copy.
         */
        public SupportSessionSessionLogsRequest build() {
            return request;
        }
    }
}
