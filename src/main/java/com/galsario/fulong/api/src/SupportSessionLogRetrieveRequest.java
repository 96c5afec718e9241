/*
 * Builds a GET for support session log entries under /api/v1/support_session_log on the account's
 * server, and decodes the reply as FulongSSLogListJson. The log id and base URL are fixed in the
 * constructor. Callers use the nested builder, which records which filters to send as query
 * parameters. It skips time bounds, max number and team code when StringUtils.isEmpty reports them
 * empty. Build refuses to return the request until a support session id has been set.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongApiRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongSSLogListJson;

import java.lang.reflect.Type;
import com.galsario.remote.utils.StringUtils;

public class SupportSessionLogRetrieveRequest extends FulongApiRequest {
    public SupportSessionLogRetrieveRequest(FulongAccount account, String logId) {
        super(account);
        setPath("support_session_log");
        setLogId(logId);
        setBaseUrl(account.getServerUrl() + "/api/v1/");
    }

    @Override
    public int apiId() {
        return 2002;
    }

    @Override
    public String apiName() {
        return "retrieve_ss_log";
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
        return FulongExecutor.Method.GET;
    }

    public static class SupportSessionLogRetrieveBuilder {
        private SupportSessionLogRetrieveRequest request;
        /**
         * Tracks whether setSupportSessionId has been called, since that parameter is the only one
         * build requires.
         */
        private boolean sessionIdSet;

        public SupportSessionLogRetrieveBuilder(FulongAccount account, String logId) {
            request = new SupportSessionLogRetrieveRequest(account, logId);
        }

        public SupportSessionLogRetrieveRequest build() {
            // Checks only that the setter ran, not the value it received, so
            // setSupportSessionId(null) still passes this check.
            if (!sessionIdSet) throw new IllegalArgumentException("support_session_id is null");
            return request;
        }

        public SupportSessionLogRetrieveBuilder setEndTime(String endTimeStr) {
            if (!StringUtils.isEmpty(endTimeStr)) {
                request.addQuery("end_time", endTimeStr);
            }
            return this;
        }

        /**
         * The limit is taken as text and forwarded without parsing. It is skipped when
         * StringUtils.isEmpty reports it empty.
         */
        public SupportSessionLogRetrieveBuilder setMaxNumber(String number) {
            if (!StringUtils.isEmpty(number)) {
                request.addQuery("max_number", number);
            }
            return this;
        }

        /**
         * Maps true to "asc" and false to "desc". It adds the parameter on every call, with no
         * emptiness check.
         */
        public SupportSessionLogRetrieveBuilder setOrder(boolean reverse) {
            request.addQuery("order", reverse ? "asc" : "desc");
            return this;
        }

        public SupportSessionLogRetrieveBuilder setStartTime(String startTime) {
            if (!StringUtils.isEmpty(startTime)) {
                request.addQuery("start_time", startTime);
            }
            return this;
        }

        /**
         * Adds the id without the emptiness check the other string setters use, and marks the
         * builder ready for build.
         */
        public SupportSessionLogRetrieveBuilder setSupportSessionId(String supportSessionId) {
            request.addQuery("support_session_id", supportSessionId);
            sessionIdSet = true;
            return this;
        }

        public SupportSessionLogRetrieveBuilder setTeamCode(String teamCode) {
            if (!StringUtils.isEmpty(teamCode)) {
                request.addQuery("team_code", teamCode);
            }
            return this;
        }

    }

}
