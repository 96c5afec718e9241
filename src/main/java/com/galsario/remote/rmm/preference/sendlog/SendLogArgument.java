/*
 * Holds the immutable parameters of one log upload, collected through Builder. The private
 * constructor copies the builder's fields and checks the required ones. Address and region code
 * are optional; the agent looks up the address itself when it is empty. toString leaves out the
 * password.
 */
package com.galsario.remote.rmm.preference.sendlog;

import com.galsario.fulong.api.LogUploadApi;

import java.io.File;

import com.galsario.remote.utils.StringUtils;

public class SendLogArgument {

    public final  File         logFolder;
    public final  String       username;
    public final  String       password;
    public final  String       lookupVersion;
    /**
     * May be null or empty. SendLogAgentImpl then resolves the address with a region lookup.
     */
    public final  String       address;
    public final  String       regionCode;
    public final  LogUploadApi.UploadReason reason;

    public static class Builder {
        private String       username;
        private String       password;
        private String       lookupVersion;
        private File         logFolder;
        private String       address;
        private String       regionCode;
        private LogUploadApi.UploadReason reason;

        /**
         * The reason is fixed here. A null reason is still accepted by the builder and only
         * rejected when build is called.
         */
        public Builder(LogUploadApi.UploadReason reason) {
            this.reason = reason;
        }

        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setLookupVersion(String lookupVersion) {
            this.lookupVersion = lookupVersion;
            return this;
        }

        public Builder setLogFolder(File logFolder) {
            this.logFolder = logFolder;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder setRegionCode(String regionCode) {
            this.regionCode = regionCode;
            return this;
        }

        /**
         * Throws IllegalArgumentException when the reason, username, password, lookup version or
         * log folder is missing.
         */
        public SendLogArgument build() {
            return new SendLogArgument(this);
        }
    }

    @Override
    public String toString() {
        // The password is not included, so the trace log of the arguments in SendLogAgentImpl does
        // not print it.
        return "SendLogArgument{" +
                "username='" + username + '\'' +
                ", lookupVersion='" + lookupVersion + '\'' +
                ", logFolder=" + logFolder +
                ", address='" + address + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", reason=" + reason +
                '}';
    }

    private SendLogArgument(Builder builder) {
        username = builder.username;
        password = builder.password;
        lookupVersion = builder.lookupVersion;
        logFolder = builder.logFolder;
        reason = builder.reason;
        address = builder.address;
        regionCode = builder.regionCode;
        // The checks run in a fixed order, and the first failure decides the message. For example,
        // with both username and password empty, the exception reads "username is null". The
        // string checks use StringUtils.isEmpty even though their messages say null.
        if (reason == null) {
            throw new IllegalArgumentException("reason is null");
        }
        if (StringUtils.isEmpty(username)) {
            throw new IllegalArgumentException("username is null");
        }
        if (StringUtils.isEmpty(password)) {
            throw new IllegalArgumentException("password is null");
        }
        if (StringUtils.isEmpty(lookupVersion)) {
            throw new IllegalArgumentException("lookup version is null");
        }
        if (logFolder == null) {
            throw new IllegalArgumentException("log folder is null");
        }
    }
}
