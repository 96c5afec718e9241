/*
 * Turns the query of a launch link into nine strings and carries them between screens as a
 * Parcelable. The Uri constructor reads each value by its parameter name, while the Parcel
 * constructor reads them back in the order writeToParcel writes them. isValid decides whether the
 * parsed values are enough to start a session. Only sessionId can change after construction,
 * through setSessionId.
 */
package com.galsario.remote.rmm;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The launch link: the sign-in code, the computer to connect to and how to report back.
 */
public class RmmUri implements Parcelable {

    private final String code;
    private final String callback;
    private final String token;
    /**
     * Not final, unlike the other fields: setSessionId can replace the value the link gave.
     */
    private String sessionId;
    private final String sosCode;
    private final String sessionPassword;
    private final String resolutionMode;
    private final String displayName;
    private final String origin;

    /**
     * A parameter the link lacks stays null, so every getter may return null.
     */
    public RmmUri(Uri uri) {
        code = query(uri, "code");
        callback = query(uri, "callback");
        token = query(uri, "token");
        sessionId = query(uri, "sessionid");
        sosCode = query(uri, "soscode");
        sessionPassword = query(uri, "password");
        resolutionMode = query(uri, "resolution");
        displayName = query(uri, "displayname");
        origin = query(uri, "origin");
    }

    /**
     * Must read in exactly the order writeToParcel writes; a field added to one method must be
     * added to the other at the same position, or every later value shifts into the wrong field.
     */
    private RmmUri(Parcel in) {
        code = in.readString();
        callback = in.readString();
        token = in.readString();
        sessionId = in.readString();
        sosCode = in.readString();
        sessionPassword = in.readString();
        resolutionMode = in.readString();
        displayName = in.readString();
        origin = in.readString();
    }

    private static String query(Uri uri, String key) {
        // Returns null for a null or non-hierarchical link, such as "mailto:x", because
        // Uri.getQueryParameter throws on such links instead of returning null.
        return uri != null && uri.isHierarchical() ? uri.getQueryParameter(key) : null;
    }

    /**
     * A link can start a session when it has a code and names a computer, by token or SOS code.
     */
    public static boolean isValid(RmmUri uri) {
        // Needs a non-empty code plus at least one of token or SOS code; for example, code "a"
        // with an empty token and SOS code "7" passes, but code "a" with neither fails.
        return uri != null && !TextUtils.isEmpty(uri.code)
                && (!TextUtils.isEmpty(uri.token) || !TextUtils.isEmpty(uri.sosCode));
    }

    public String getCode() {
        return code;
    }

    public String getCallback() {
        return callback;
    }

    public String getToken() {
        return token;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Set on the same object that later gets parcelled, so the new id travels with it.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSosCode() {
        return sosCode;
    }

    public String getSessionPassword() {
        return sessionPassword;
    }

    public String getResolutionMode() {
        return resolutionMode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOrigin() {
        return origin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(callback);
        dest.writeString(token);
        dest.writeString(sessionId);
        dest.writeString(sosCode);
        dest.writeString(sessionPassword);
        dest.writeString(resolutionMode);
        dest.writeString(displayName);
        dest.writeString(origin);
    }

    public static final Creator<RmmUri> CREATOR = new Creator<RmmUri>() {
        @Override
        public RmmUri createFromParcel(Parcel in) {
            return new RmmUri(in);
        }

        @Override
        public RmmUri[] newArray(int size) {
            return new RmmUri[size];
        }
    };
}
