/*
 * Holds the flags and lookup settings of one sign-in: auto login, remember password, server URL,
 * offline, SSO, global lookup with its version, and keep session. build() rejects global lookup
 * without a non-empty lookup version. After build, public setters can still change several flags
 * in place. The class implements Serializable, and all its fields are booleans or strings.
 */
package com.galsario.remote.login;

import android.text.TextUtils;

import com.galsario.remote.utils.ObjectUtils;

import java.io.Serializable;

/**
 * Object to pass login options
 */
public class LoginOption implements Serializable {

    private boolean autoLogin;

    private boolean rememberPassword;

    private String serverUrl;

    private boolean offline;

    private boolean ssoEnabled;

    private boolean globalLookup;

    private String lookupVersion;

    private boolean keepSession;

    /**
     * Fields are copied before the check. For example, setGlobalLookup(true) without
     * setLookupVersion, or with "", throws at build().
     */
    private LoginOption(Builder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("IllegalArgumentException, LoginOption Builder should not be null");
        }

        autoLogin = builder.autoLogin;
        rememberPassword = builder.rememberPassword;
        serverUrl = builder.serverUrl;

        offline = builder.offline;
        ssoEnabled = builder.ssoEnabled;
        globalLookup = builder.globalLookup;
        lookupVersion = builder.lookupVersion;
        keepSession = builder.keepSession;

        // With globalLookup false, the lookup version may be null.
        if (globalLookup && TextUtils.isEmpty(lookupVersion)) {
            throw new IllegalArgumentException("IllegalArgumentException, LoginOption if enabled GlobalLookUp, version for LookUp should not be null");
        }
    }

    /**
     * Package-private fields let code in this package set them without setters. Every flag starts
     * false and the strings start null, except ssoEnabled.
     */
    public static class Builder {
        boolean autoLogin;
        boolean rememberPassword;
        String serverUrl;
        boolean offline;
        /**
         * SSO is on unless setSsoEnabled(false) is called.
         */
        private boolean ssoEnabled = true;
        private boolean globalLookup;
        private String lookupVersion;
        private boolean keepSession;

        public LoginOption build() {
            return new LoginOption(this);
        }

        public Builder copyFrom(LoginOption option) {
            // A null option leaves the builder unchanged. Otherwise the fields read below from
            // option overwrite those set so far, and the builder is returned.
            if (option == null) {
                return this;
            }

            this.autoLogin = option.autoLogin;
            this.rememberPassword = option.rememberPassword;
            this.serverUrl = option.serverUrl;
            this.offline = option.offline;
            this.ssoEnabled = option.ssoEnabled;
            this.globalLookup = option.globalLookup;
            this.lookupVersion = option.lookupVersion;

            return this;
        }

        public Builder setGlobalLookup(boolean globalLookup) {
            this.globalLookup = globalLookup;
            return this;
        }

        public Builder setRememberPassword(boolean rememberPassword) {
            this.rememberPassword = rememberPassword;
            return this;
        }

        public Builder setAutoLogin(boolean autoLogin) {
            this.autoLogin = autoLogin;
            return this;
        }

        public Builder setLookupVersion(String lookupVersion) {
            this.lookupVersion = lookupVersion;
            return this;
        }

        public Builder setSsoEnabled(boolean ssoEnabled) {
            this.ssoEnabled = ssoEnabled;
            return this;
        }

        public Builder setKeepSession(boolean keepSession) {
            this.keepSession = keepSession;
            return this;
        }

        public Builder setOffline(boolean offline) {
            this.offline = offline;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }
    }

    public String getLookupVersion() {
        return lookupVersion;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean isRememberPassword() {
        return rememberPassword;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public boolean isGlobalLookup() {
        return globalLookup;
    }

    public boolean isSsoEnabled() {
        return ssoEnabled;
    }

    public boolean isKeepSession() {
        return keepSession;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setRememberPassword(boolean rememberPassword) {
        this.rememberPassword = rememberPassword;
    }

    public void setGlobalLookup(boolean globalLookup) {
        // Only the constructor checks lookupVersion; setting true here runs no such check.
        this.globalLookup = globalLookup;
    }

    public void setSsoEnabled(boolean ssoEnabled) {
        this.ssoEnabled = ssoEnabled;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LoginOption that = (LoginOption) o;
        return ObjectUtils.equals(autoLogin, that.autoLogin) &&
                ObjectUtils.equals(rememberPassword, that.rememberPassword) &&
                ObjectUtils.equals(serverUrl, that.serverUrl) &&
                ObjectUtils.equals(offline, that.offline) &&
                ObjectUtils.equals(ssoEnabled, that.ssoEnabled) &&
                ObjectUtils.equals(globalLookup, that.globalLookup) &&
                ObjectUtils.equals(lookupVersion, that.lookupVersion) &&
                ObjectUtils.equals(keepSession, that.keepSession)
                ;
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields as equals, so equal options get equal hashes. A setter
        // called after build changes the hash.
        return ObjectUtils.hash(autoLogin,
                rememberPassword,
                serverUrl,
                offline,
                ssoEnabled,
                globalLookup,
                lookupVersion,
                keepSession);
    }
}
