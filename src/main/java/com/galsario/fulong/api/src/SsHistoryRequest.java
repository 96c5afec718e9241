/*
 * Defines a request for a support session's history under a team. The Builder creates the request
 * with its path at once, and each setter appends a query parameter for the time range, sort order,
 * page or page size to that same instance before build returns it.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.json.FulongSSHistoryJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class SsHistoryRequest extends FulongAPI {
    @Override
    public int getCode() {
        return 103;
    }

    @Override
    public Type getResponseType() {
        return FulongSSHistoryJson.class;
    }

    @Override
    public String getActionName() {
        return "ss_history";
    }

    private SsHistoryRequest(FulongContext session, int teamId, int ssId) {
        super(session);
        // Integer IDs are printed through %s, so team 7 and session 12 give
        // teams/7/service_desk/support_sessions/12/histories.
        setPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/histories", teamId, ssId));
    }

    @SuppressWarnings("unused")
    public static class Builder {
        private SsHistoryRequest request;

        public Builder(FulongContext session, int teamId, int ssId) {
            request = new SsHistoryRequest(session, teamId, ssId);
        }

        public SsHistoryRequest build() {
            return request;
        }

        /**
         * Adds end_time with no null check, as setStartTime does for start_time; only the page
         * setters skip null.
         */
        public Builder setEndTime(String endTime) {
            request.addQueryParam("end_time", endTime);
            return this;
        }

        public Builder setAscendingOrder(boolean asc) {
            // true sends order=asc and false sends order=desc.
            request.addQueryParam("order", asc ? "asc" : "desc");
            return this;
        }

        /**
         * A null page leaves the parameter out; page 3 is sent as the text 3, and setPerPageSize
         * works the same way.
         */
        public Builder setPage(Integer page) {
            if (page != null) {
                request.addQueryParam("page", String.valueOf(page));
            }
            return this;
        }

        public Builder setPerPageSize(Integer pageSize) {
            if (pageSize != null) {
                request.addQueryParam("per_page_size", String.valueOf(pageSize));
            }
            return this;
        }

        public Builder setStartTime(String startTime) {
            request.addQueryParam("start_time", startTime);
            return this;
        }
    }
}
