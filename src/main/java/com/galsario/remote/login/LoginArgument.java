/*
 * Carries the inputs of one sign-in request: the account, its LoginOption, the lookup FQDN,
 * credentials, proxy auth, auth code and an optional keystore. Instances come only from
 * Builder.build(). The constructor rejects a missing account, an account with an empty user name,
 * or a missing option, so every built argument has those three. All fields but fqdn are final, and
 * setFqdn can replace the FQDN after build.
 */
package com.galsario.remote.login;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galsario.fulong.keystore.Keystore;
import com.galsario.remote.AccountItem;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.utils.ObjectUtils;

/**
 * Object to pass login request parameters
 */
public class LoginArgument {

    private final AccountItem account;

    private final LoginOption option;

    private final String email;
    private final String password;

    private final String proxyAuth;

    private final String authCode;

    /**
     * Not final, because setFqdn can replace it after build; the rest of the request stays fixed.
     */
    private FqdnBean fqdn;

    @androidx.annotation.Nullable
    public final Keystore keystore;

    /**
     * Fields are copied first and checked afterwards. TextUtils.isEmpty treats "" like null, so an
     * account with an empty user name is rejected as missing.
     */
    private LoginArgument(Builder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("IllegalArgumentException, LoginArgument Builder should not be null");
        }

        account = builder.account;
        option = builder.option;
        fqdn = builder.fqdn;
        password = builder.password;

        email = builder.email;
        proxyAuth = builder.proxyAuth;

        authCode = builder.authCode;

        keystore = builder.keystore;

        if (account == null || TextUtils.isEmpty(account.userName)) {
            throw new IllegalArgumentException("IllegalArgumentException, LoginArgument user account should not be null");
        }

        if (option == null) {
            throw new IllegalArgumentException("IllegalArgumentException, LoginArgument option should not be null");
        }
    }


    /**
     * Staging object with no checks of its own: nothing is validated until build(). Setters may
     * run in any order, except that setAccount must come before setFqdn(String).
     */
    public static class Builder {
        @androidx.annotation.Nullable
        public Keystore keystore;
        private String proxyAuth;
        private String password;
        private String authCode;
        private String email;
        AccountItem account;
        private LoginOption option;
        private FqdnBean fqdn;

        public LoginArgument build() {
            return new LoginArgument(this);
        }

        /**
         * A null argument leaves the builder unchanged. Otherwise the fields read below from
         * argument overwrite those already set, and the builder is returned for chaining.
         */
        public Builder copyFrom(LoginArgument argument) {
            if (argument == null) {
                return this;
            }

            this.account = argument.account;
            this.option = argument.option;
            this.fqdn = argument.fqdn;
            this.email = argument.email;

            this.proxyAuth = argument.proxyAuth;
            this.authCode = argument.authCode;

            return this;
        }

        public Builder setAccount(AccountItem account) {
            this.account = account;
            return this;
        }

        public Builder setKeystore(@androidx.annotation.Nullable Keystore keystore) {
            this.keystore = keystore;
            return this;
        }

        public Builder setFqdn(FqdnBean fqdn) {
            this.fqdn = fqdn;
            return this;
        }

        /**
         * Names only the region; the sign-in's lookup finds its addresses.
         */
        public Builder setFqdn(String regionCode) {
            // Reads account when this runs. If setAccount has not been called yet, the FQDN is
            // built with a null user name.
            this.fqdn = new FqdnBean.FqdnBeanBuilder(account != null ? account.userName : null, null)
                    .setRegionCode(regionCode).build();
            return this;
        }

        public Builder setProxyAuth(String proxyAuth) {
            this.proxyAuth = proxyAuth;
            return this;
        }

        public Builder setOption(@NonNull LoginOption option) {
            this.option = option;
            return this;
        }

        public Builder setAuthCode(String authCode) {
            this.authCode = authCode;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

    }

    public AccountItem getAccount() {
        return account;
    }

    public FqdnBean getFqdn() {
        return fqdn;
    }

    public String getProxyAuth() {
        // Null becomes "", so callers never get null here even though the field may hold it.
        return proxyAuth == null ? "" : proxyAuth;
    }

    public LoginOption getOption() {
        return option;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Equality uses only account, option, fqdn, keystore and proxyAuth. Two arguments that differ
     * only in email, password or authCode compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LoginArgument that = (LoginArgument) o;
        return
                ObjectUtils.equals(account, that.account) &&
                        ObjectUtils.equals(option, that.option) &&
                        ObjectUtils.equals(fqdn, that.fqdn) &&
                        ObjectUtils.equals(keystore, that.keystore) &&
                        ObjectUtils.equals(proxyAuth, that.proxyAuth);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal arguments get equal hashes.
        return ObjectUtils.hash(account,
                option,
                fqdn,
                keystore,
                proxyAuth);
    }

    /**
     * This is the only change possible after build. It alters equals and hashCode, so an argument
     * already used as a hash key should not have its FQDN replaced.
     */
    public void setFqdn(FqdnBean fqdn) {
        this.fqdn = fqdn;
    }
}
