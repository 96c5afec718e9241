/*
 * Represents one action on a support session under a team as a PUT to that session's action path.
 * Static factories pick a kind constant and the matching private constructor; each constructor
 * stores the kind, builds the path and adds kind to the body, and the comment and transfer
 * variants add their extra fields. getCode and getActionName then switch on the stored kind to
 * give the numeric code and action name, reading the reply as FulongActionSSJson.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.FulongAPI;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongActionSSJson;
import com.galsario.fulong.json.FulongAssistantJson;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Action Modes:
 * take, release, hold, unhold, close, delete, transfer, assist and comment
 * For assist, the variables assistant_1_id, assistant_2_id, assistant_1_mode, assistant_2_mode will be used.
 */
public class SupportSessionActionRequest extends FulongAPI {
    public static final String TAKE = "take";
    public static final String RELEASE = "release";
    public static final String HOLD = "hold";
    public static final String UNHOLD = "unhold";
    public static final String CLOSE = "close";
    public static final String DELETE = "delete";
    public static final String TRANSFER = "transfer";
    public static final String ASSIST = "assist";
    public static final String COMMENT = "comment";
    /**
     * UPDATE and CREATE have no factory, and getCode and getActionName handle only the nine kinds
     * above, so any other kind makes both throw.
     */
    public static final String UPDATE = "update";
    public static final String CREATE = "create";
    /**
     * Set once by a constructor and read by both switches; the factories pass only constants, so
     * it is never null when built through them.
     */
    private final String kind;

    /**
     * A null assistant sends only the kind; otherwise each of the four assistant fields is added
     * only when non-null, as its string form, so id1 of 15 goes out as assistant_1_id=15.
     */
    public static SupportSessionActionRequest newAssistAction(FulongContext session, String teamToken, String sessionId, FulongAssistantJson assistant) {
        SupportSessionActionRequest request = new SupportSessionActionRequest(session, ASSIST, teamToken, sessionId);
        if (assistant != null) {
            if (assistant.id1 != null) {
                request.addBodyParam("assistant_1_id", String.valueOf(assistant.id1));
            }
            if (assistant.mode1 != null) {
                request.addBodyParam("assistant_1_mode", String.valueOf(assistant.mode1));
            }
            if (assistant.id2 != null) {
                request.addBodyParam("assistant_2_id", String.valueOf(assistant.id2));
            }
            if (assistant.mode2 != null) {
                request.addBodyParam("assistant_2_mode", String.valueOf(assistant.mode2));
            }
        }
        return request;
    }

    public static SupportSessionActionRequest newCloseAction(FulongContext session, String teamToken, String sessionId) {
        return new SupportSessionActionRequest(session, CLOSE, teamToken, sessionId);
    }

    /**
     * Uses the five-argument constructor, which puts the comment in the body without a null check.
     */
    public static SupportSessionActionRequest newCommentAction(FulongContext session, String teamToken, String sessionId, String comment) {
        return new SupportSessionActionRequest(session, COMMENT, teamToken, sessionId, comment);
    }

    public static SupportSessionActionRequest newDeleteAction(FulongContext session, String teamToken, String sessionId) {
        return new SupportSessionActionRequest(session, DELETE, teamToken, sessionId);
    }

    public static SupportSessionActionRequest newHoldAction(FulongContext session, String teamToken, String sessionId) {
        return new SupportSessionActionRequest(session, HOLD, teamToken, sessionId);
    }

    public static SupportSessionActionRequest newReleaseAction(FulongContext session, String teamToken, String sessionId) {
        return new SupportSessionActionRequest(session, RELEASE, teamToken, sessionId);
    }

    public static SupportSessionActionRequest newTakeAction(FulongContext session, String teamToken, String sessionId) {
        return new SupportSessionActionRequest(session, TAKE, teamToken, sessionId);
    }

    /**
     * channelId is sent as channel_id and assignee as assignee_id, neither checked for null.
     */
    public static SupportSessionActionRequest newTransferAction(FulongContext session, String teamToken, String sessionId, String channelId, String assignee) {
        return new SupportSessionActionRequest(session, TRANSFER, teamToken, sessionId, channelId, assignee);
    }

    public static SupportSessionActionRequest newUnholdAction(FulongContext session, String teamToken, String sessionId) {
        return new SupportSessionActionRequest(session, UNHOLD, teamToken, sessionId);
    }

    @Override
    public int getCode() {
        // For example, newHoldAction stores hold, so this returns 94 and getActionName returns
        // hold_ss.
        switch (kind) {
            case TAKE:
                return 92;
            case RELEASE:
                return 93;
            case HOLD:
                return 94;
            case UNHOLD:
                return 95;
            case CLOSE:
                return 96;
            case DELETE:
                return 97;
            case TRANSFER:
                return 98;
            case ASSIST:
                return 99;
            case COMMENT:
                return 100;
            // Reached only for a kind outside the nine listed; the same rule throws in
            // getActionName.
            default:
                throw new IllegalArgumentException("unsupported kind:" + kind);
        }
    }

    @Override
    public Type getResponseType() {
        return FulongActionSSJson.class;
    }

    @Override
    public String getActionName() {
        switch (kind) {
            case TAKE:
                return "take_ss";
            case RELEASE:
                return "release_ss";
            case HOLD:
                return "hold_ss";
            case UNHOLD:
                return "unhold_ss";
            case CLOSE:
                return "close_ss";
            case DELETE:
                return "delete_ss";
            case TRANSFER:
                return "transfer_ss";
            case ASSIST:
                // Assist maps to assign_assistant, not to the kind_ss pattern the other kinds use.
                return "assign_assistant";
            case COMMENT:
                return "comment_ss";
            default:
                throw new IllegalArgumentException("unsupported kind:" + kind);
        }
    }

    @Override
    public FulongExecutor.Method getHttpMethod() {
        return FulongExecutor.Method.PUT;
    }

    /**
     * Shared by take, release, hold, unhold, close, delete and assist; the assist factory adds its
     * fields after this returns.
     */
    private SupportSessionActionRequest(FulongContext session, String kind, String teamToken, String sessionId) {
        super(session);
        this.kind = kind;
        // Token abc and session 9 give teams/abc/service_desk/support_sessions/9/action; the other
        // two constructors build the same path.
        setPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/action", teamToken, sessionId));
        addBodyParam("kind", kind);
    }

    private SupportSessionActionRequest(FulongContext session, String kind, String teamToken, String sessionId, String comment) {
        super(session);
        this.kind = kind;
        setPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/action", teamToken, sessionId));
        addBodyParam("kind", kind);
        addBodyParam("comment", comment);
    }

    private SupportSessionActionRequest(FulongContext session, String kind, String teamToken, String sessionId, String channelId, String assignee) {
        super(session);
        this.kind = kind;
        setPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/action", teamToken, sessionId));
        addBodyParam("kind", kind);
        addBodyParam("channel_id", channelId);
        addBodyParam("assignee_id", assignee);
    }
}
