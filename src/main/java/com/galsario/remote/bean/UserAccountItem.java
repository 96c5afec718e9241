/*
 * Holds an account record in final fields and is built only through its nested builder. The
 * builder collects user id, token, address, password, status, option flags and two TeamIds values
 * before build copies them over. toBuilder goes the other way, producing an AccountItem.Builder
 * with the status integer turned into an enabled flag.
 */
package com.galsario.remote.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.galsario.remote.AccountItem;
import com.galsario.remote.BitSetFlags;
import com.galsario.remote.TeamIds;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserAccountItem implements Serializable {

    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusType {
    }

    /**
     * The builder defaults to disabled, and toBuilder treats only 1 as enabled, so any other
     * integer counts as disabled.
     */
    public static final int STATUS_ENABLED = 1;
    public static final int STATUS_DISABLED = 0;

    private static final Logger log = LoggerFactory.getLogger("ST-MAIN");

    /**
     * Fixed at 1; Java serialization rejects stored instances whose class declares a different
     * value.
     */
    private static final long serialVersionUID = 1;

    public final String userId;
    public final String token;
    public final String address;
    public final String password;
    public final int status;
    public final BitSetFlags options;

    public final TeamIds loginInfo;
    public final TeamIds extraInfo;

    @NonNull
    public AccountItem.Builder toBuilder() {
        return new AccountItem.Builder()
                .setToken(token)
                .setAddress(address)
                .setPassword(password)
                .setEnabled(STATUS_ENABLED == status)
                .setLoginInfo(loginInfo)
                .setExtraInfo(extraInfo);
    }

    @Keep
    private UserAccountItem(UserAccountItemBuilder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("IllegalArgumentException, UserAccountItem Builder should not be null");
        }
        userId = builder.userId;
        token = builder.token;
        address = builder.address;
        password = builder.password;
        status = builder.status;
        loginInfo = builder.loginInfo;
        extraInfo = builder.extraInfo;
        options = builder.options;
    }

    public static class UserAccountItemBuilder {

        private String userId;
        private String token;

        private String address;
        private String password;

        /**
         * An item built without setStatus is disabled.
         */
        private int status = STATUS_DISABLED;

        /**
         * Starts from createFlagsWithZero instead of null, matching the non-null contract on
         * setOptions.
         */
        @NonNull
        private BitSetFlags options = BitSetFlags.createFlagsWithZero();
        private TeamIds loginInfo;
        private TeamIds extraInfo;

        public UserAccountItemBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        public UserAccountItemBuilder setOptions(@NonNull BitSetFlags options) {
            this.options = options;
            return this;
        }

        public UserAccountItemBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Each call creates a new item from the builder's current values, so one builder can
         * produce several items.
         */
        public UserAccountItem build() {
            return new UserAccountItem(this);
        }

        public UserAccountItemBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        public UserAccountItemBuilder setStatus(int status) {
            this.status = status;
            return this;
        }

        public UserAccountItemBuilder setAddress(String address) {
            this.address = address;
            return this;
        }

        public UserAccountItemBuilder setExtraInfo(TeamIds extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public UserAccountItemBuilder setLoginInfo(TeamIds loginInfo) {
            this.loginInfo = loginInfo;
            return this;
        }
    }
}
