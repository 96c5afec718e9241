/*
 * Holds the login data for one host: username, password, token and a key. The setters return this,
 * so calls chain, e.g. new SessionCredential(host).setUsername(u).setPassword(p).
 */
package com.galsario.remote.rmm.session;

import androidx.annotation.NonNull;

import com.galsario.remote.rmm.login.LoginInfo;

public class SessionCredential implements LoginInfo {
    @NonNull
    public final String host;
    private String username;
    private String password;
    private String token;
    private byte[] key;

    public SessionCredential(@NonNull final String host) {
        this.host = host;
    }

    /**
     * True only when username, password and token are all null. The key is not considered here;
     * isKeyMissing checks it separately.
     */
    public boolean hasNoCredentials() {
        return username == null && password == null && token == null;
    }

    public boolean isKeyMissing() {
        return key == null;
    }

    public SessionCredential setUsername(final String value) {
        username = value;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public SessionCredential setToken(final String value) {
        token = value;
        return this;
    }

    public String getToken() {
        return token;
    }

    public SessionCredential setPassword(final String value) {
        password = value;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public SessionCredential setKey(final byte[] value) {
        key = value;
        return this;
    }

    /**
     * Returns the stored array itself, so any change to it also changes this credential.
     */
    public byte[] getKey() {
        return key;
    }


}
