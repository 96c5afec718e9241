/*
 * Builder collects the request fields, and build creates the task. On step 0, handleResult starts
 * TokenApi, which builds its POST body from those fields, as step 1. The step 1 answer either
 * stores the token or records the refusal code, and only 40901 chains ClientSessionsApi as step 2.
 * The volatile fields serviceToken, clientSessions and refusal are written during these steps and
 * read by the getters and by getCode. getCode combines refusal with the base class's code.
 */
package com.galsario.fulong.task;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongClientSessionsJson;
import com.galsario.fulong.json.FulongServiceTokenJson;
import com.galsario.fulong.response.FulongResponse;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Asks the cloud for the service token of a connect (POST service_token): the token names the
 * computer (its uid, or a link's hostname token) under a category. When the cloud answers that the
 * concurrent-session limit is reached, the client's open sessions are fetched as well
 * (GET client_sessions). The task's code is 2 on success; a refusal of the token gives 30
 * (invalid), 31 (forbidden), 32 (no permission), 33 (sessions busy) or 14 (refresh needed);
 * anything else is FulongTask's code.
 */
public class ServiceTokenRequest extends FulongTask {
    /**
     * Step numbers handed to startRequest and given back to handleResult; handleResult treats step
     * 0 as the entry call.
     */
    private static final int STEP_TOKEN = 1;
    private static final int STEP_CLIENT_SESSIONS = 2;

    /**
     * Cloud response codes that refuse the token; getCode maps each one to a task code, for
     * example 40401 becomes 30.
     */
    public static final int CODE_INVALID_TOKEN = 40401;
    public static final int CODE_FORBIDDEN_TOKEN = 40301;
    public static final int CODE_NO_PERMISSION = 40302;
    public static final int CODE_SESSIONS_BUSY = 40901;
    public static final int CODE_NEED_REFRESH = 40101;

    /**
     * Copied from the Builder; TokenApi reads them when step 0 builds the request body.
     */
    private final String token;
    private final int category;
    private final String sessionType;
    private final String targetUuid;
    private final String masterSessionId;

    private volatile FulongServiceTokenJson serviceToken;
    private volatile List<FulongClientSessionsJson> clientSessions;
    /**
     * Response code of a refused token request; it stays 0 until one is seen.
     */
    private volatile int refusal;

    private ServiceTokenRequest(Builder builder) {
        super(builder.account);
        token = builder.token;
        category = builder.category;
        sessionType = builder.sessionType;
        targetUuid = builder.targetUuid;
        masterSessionId = builder.masterSessionId;
    }

    /**
     * Null unless the token request succeeded.
     */
    public FulongServiceTokenJson getServiceToken() {
        return serviceToken;
    }

    /**
     * The client's open sessions, after a busy answer; else null.
     */
    public List<FulongClientSessionsJson> getClientSessions() {
        return clientSessions;
    }

    @Override
    public int getCode() {
        final int code = super.getCode();
        // When the base code is 0 or CANCELLED it is returned unchanged, whatever refusal holds.
        if (code == 0 || code == FulongExecutor.ResultCode.CANCELLED) {
            return code;
        }
        // A recorded refusal overrides any other base code: refusal 40901 gives 33. An unknown
        // refusal such as 50000 falls to default and keeps the base code.
        switch (refusal) {
            case CODE_INVALID_TOKEN:
                return 30;
            case CODE_FORBIDDEN_TOKEN:
                return 31;
            case CODE_NO_PERMISSION:
                return 32;
            case CODE_SESSIONS_BUSY:
                return 33;
            case CODE_NEED_REFRESH:
                return 14;
            default:
                return code;
        }
    }

    @Override
    protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
        switch (step) {
            case 0:
                startRequest(STEP_TOKEN, new TokenApi(getAccount(), this));
                break;
            case STEP_TOKEN:
                // Only a completed HTTP exchange is examined; after a transport failure neither
                // token nor refusal is set, so getCode returns the base code.
                if (requestCode == FulongExecutor.ResultCode.HTTP_RESULT_SUCC) {
                    if (response.getCode() == FulongResponse.CODE_SUCCESS) {
                        serviceToken = (FulongServiceTokenJson) response.getBody();
                    } else {
                        // Any non-success response code is kept, known or not; only 40901 starts
                        // the follow-up request.
                        refusal = response.getCode();
                        if (refusal == CODE_SESSIONS_BUSY) {
                            // The refusal stays 40901, so getCode still yields 33 (unless the base
                            // code is 0 or cancelled) whether or not this fetch succeeds.
                            startRequest(STEP_CLIENT_SESSIONS, new ClientSessionsApi(getAccount()));
                        }
                    }
                }
                break;
            case STEP_CLIENT_SESSIONS:
                if (requestCode == FulongExecutor.ResultCode.HTTP_RESULT_SUCC
                        && response.getCode() == FulongResponse.CODE_SUCCESS) {
                    // The body was parsed with ClientSessionsApi's List type, so this unchecked
                    // cast matches it.
                    @SuppressWarnings("unchecked")
                    final List<FulongClientSessionsJson> sessions = (List<FulongClientSessionsJson>) response.getBody();
                    clientSessions = sessions;
                }
                break;
        }
        // Every step, including the entry call, continues into FulongTask's handleResult.
        return super.handleResult(step, request, requestCode, response);
    }

    /**
     * Only account and token are required; category defaults to 0 and the other fields to null.
     */
    public static class Builder {
        private final FulongAccount account;
        private final String token;
        private int category;
        private String sessionType;
        private String targetUuid;
        private String masterSessionId;

        public Builder(FulongAccount account, String token) {
            this.account = account;
            this.token = token;
        }

        public Builder setCategory(int category) {
            this.category = category;
            return this;
        }

        public Builder setSessionType(String sessionType) {
            this.sessionType = sessionType;
            return this;
        }

        public Builder setTargetUuid(String targetUuid) {
            this.targetUuid = targetUuid;
            return this;
        }

        public Builder setMasterSessionId(String masterSessionId) {
            this.masterSessionId = masterSessionId;
            return this;
        }

        public ServiceTokenRequest build() {
            return new ServiceTokenRequest(this);
        }
    }

    /**
     * Body of step 1. dev_uuid comes from the account's context. target_uuid and master_session_id
     * are added only when set, while session_type is passed to addBodyParam without a null check.
     */
    private static class TokenApi extends FulongAPI {
        TokenApi(FulongContext session, ServiceTokenRequest task) {
            super(session);
            setPath("service_token");
            addBodyParam("dev_uuid", session.getDevUuid());
            addBodyParam("token", task.token);
            addBodyParam("category", task.category);
            addBodyParam("session_type", task.sessionType);
            if (task.targetUuid != null) {
                addBodyParam("target_uuid", task.targetUuid);
            }
            if (task.masterSessionId != null) {
                addBodyParam("master_session_id", task.masterSessionId);
            }
        }

        /**
         * Request code of this API; ClientSessionsApi uses 5.
         */
        @Override
        public int getCode() {
            return 4;
        }

        @Override
        public String getActionName() {
            return "service_token";
        }

        @Override
        public Type getResponseType() {
            return FulongServiceTokenJson.class;
        }

        @Override
        public FulongExecutor.Method getHttpMethod() {
            return FulongExecutor.Method.POST;
        }
    }

    /**
     * Has no getHttpMethod override, so FulongAPI's default method applies; dev_uuid goes in the
     * query rather than the body.
     */
    private static class ClientSessionsApi extends FulongAPI {
        ClientSessionsApi(FulongContext session) {
            super(session);
            setPath("client_sessions");
            addQueryParam("dev_uuid", session.getDevUuid());
        }

        @Override
        public int getCode() {
            return 5;
        }

        @Override
        public String getActionName() {
            return "client_sessions";
        }

        @Override
        public Type getResponseType() {
            // An anonymous TypeToken subclass keeps the generic List element type, which a plain
            // class literal would lose.
            return new TypeToken<List<FulongClientSessionsJson>>() {
            }.getType();
        }
    }
}
