/*
 * Holds a session's uid, token and integer mode, and moves them in and out of an Android Bundle
 * under fixed keys. Construction needs at least one of uid or token. fromBundle rebuilds the
 * object through the constructor, so a bundle missing both keys raises IllegalArgumentException.
 * Equality and hashing cover all three fields.
 */
package com.galsario.remote;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.remote.utils.ObjectUtils;

import java.io.Serializable;

public class SessionCredentials implements Serializable {
    @VisibleForTesting
    public static final String TOKEN_KEY = "KEY_5";

    @VisibleForTesting
    public static final String INDEX_KEY = "KEY_6";

    @VisibleForTesting
    public static final String UID_KEY = "KEY_4";

    public final String uid;
    public final String token;
    public final int mode;

    public SessionCredentials(@Nullable String uid, @Nullable String token, int mode) {
        this.uid = uid;
        this.token = token;
        this.mode = mode;

        // The fields are assigned before this check, but when it throws, the instance is never
        // handed out.
        if (uid == null && token == null) {
            throw new IllegalArgumentException("'uid' and 'token' should not be all empty");
        }
    }


    public static SessionCredentials fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {

        // Absent keys read as null for the strings and as 0 for mode. A field that toBundle
        // skipped for being null therefore comes back as the same null.
        String uid = bundle.getString(UID_KEY);
        String token = bundle.getString(TOKEN_KEY);
        int mode = bundle.getInt(INDEX_KEY, 0);

        return new SessionCredentials(uid, token, mode);
    }

    public void toBundle(@NonNull Bundle bundle) {
        if (uid != null) {
            bundle.putString(UID_KEY, uid);
        }
        if (token != null) {
            bundle.putString(TOKEN_KEY, token);
        }

        bundle.putInt(INDEX_KEY, mode);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SessionCredentials that = (SessionCredentials) o;

        if (mode != that.mode) return false;

        if (!ObjectUtils.equal(uid, that.uid)) {
            return false;
        }

        if (!ObjectUtils.equal(token, that.token)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(uid, token, mode);
    }

    @Override
    public String toString() {
        // Uses Object's default form of class name and hash code, so uid and token never appear in
        // the text.
        return super.toString();
    }
}
