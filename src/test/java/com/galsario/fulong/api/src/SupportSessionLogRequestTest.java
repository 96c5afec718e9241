/*
 * Checks the URL and access token that two request classes derive from a FulongAccount built
 * against a test base URL. The log request uses a v1 root and its own token, and the channel list
 * uses a v2 team path and the session token.
 */
package com.galsario.fulong.api.src;

import static org.junit.Assert.assertEquals;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.FulongContext;

import org.junit.Test;

public class SupportSessionLogRequestTest {

    /**
     * The support session log lives under the /api/v1/ root and is authorized by its log token;
     * empty filters are left out of the query.
     */
    @Test
    public void logQueryGoesToTheV1RootWithTheLogToken() {
        FulongAccount account = new FulongContext.Builder().setBaseUrl("https://cloud.test").setUuid("dev-1").build();
        // A session token is set so that each test can tell which token its request sends.
        account.getSession().setAccessToken("session-token");

        // The empty start time must not appear in the query, and setOrder(false) is expected as
        // order=desc.
        SupportSessionLogRetrieveRequest request = new SupportSessionLogRetrieveRequest.SupportSessionLogRetrieveBuilder(account, "log-token")
                .setSupportSessionId("42").setStartTime("").setMaxNumber("50").setOrder(false).setTeamCode("T7").build();

        assertEquals("https://cloud.test/api/v1/support_session_log?support_session_id=42&max_number=50&order=desc&team_code=T7",
                request.getUrl());
        // The log token passed to the builder wins over the account's session token.
        assertEquals("log-token", request.getAccessToken());
    }

    @Test
    public void serviceDeskPathWrittenWithALeadingSlashStaysUnderTheApiRoot() {
        // This base URL ends in a slash, unlike the one above, yet the expected URL has a single
        // slash before api.
        FulongAccount account = new FulongContext.Builder().setBaseUrl("https://cloud.test/").build();
        account.getSession().setAccessToken("session-token");

        SupportChannelListRequest request = new SupportChannelListRequest(account, "T7");

        assertEquals("https://cloud.test/api/v2/teams/T7/service_desk/support_channels", request.getUrl());
        // This request falls back to the account session token.
        assertEquals("session-token", request.getAccessToken());
    }
}
