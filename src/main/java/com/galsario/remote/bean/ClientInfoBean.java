/*
 * Immutable record of the connecting client's identity, assembled with the nested Builder; only
 * the two notice fields stay writable after build, through setters that return the same instance.
 * Builder fields start null, so any identity field never set stays null in the built object.
 */
package com.galsario.remote.bean;

/**
 * Who is connecting, as the native core tells the remote side: app version and package, device
 * and client names, user and device ids, and the session notice shown remotely.
 */
public class ClientInfoBean {
    public final String version;
    public final String deviceName;
    public final String packageName;
    public final String clientName;
    public final String userId;
    public final String deviceUuid;
    public final String deviceModel;
    public final String osName;
    public final String osVersion;
    public final String locale;
    public final String timezone;
    /**
     * The notice fields are the only mutable ones, so the notice can change later on an already
     * built object without rebuilding its identity.
     */
    public String noticeTitle;
    public String noticeContent;

    /**
     * Copies each Builder field at construction, so later setter calls on the Builder do not
     * change objects already built.
     */
    private ClientInfoBean(Builder b) {
        version = b.version;
        deviceName = b.deviceName;
        packageName = b.packageName;
        clientName = b.clientName;
        userId = b.userId;
        deviceUuid = b.deviceUuid;
        deviceModel = b.deviceModel;
        osName = b.osName;
        osVersion = b.osVersion;
        locale = b.locale;
        timezone = b.timezone;
    }

    /**
     * Returns this so title and content can be set in one chain, for example
     * info.setNoticeTitle(t).setNoticeContent(c).
     */
    public ClientInfoBean setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
        return this;
    }

    public ClientInfoBean setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
        return this;
    }

    /**
     * Each setter stores one value and returns the builder; calling a setter twice keeps the last
     * value, and build may be called more than once to make separate objects holding the same
     * strings.
     */
    public static class Builder {
        private String version;
        private String deviceName;
        private String packageName;
        private String clientName;
        private String userId;
        private String deviceUuid;
        private String deviceModel;
        private String osName;
        private String osVersion;
        private String locale;
        private String timezone;

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setClientName(String clientName) {
            this.clientName = clientName;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setDeviceUuid(String deviceUuid) {
            this.deviceUuid = deviceUuid;
            return this;
        }

        public Builder setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public Builder setOsName(String osName) {
            this.osName = osName;
            return this;
        }

        public Builder setOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public Builder setLocale(String locale) {
            this.locale = locale;
            return this;
        }

        public Builder setTimezone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        /**
         * No checks are made: a builder with nothing set yields an object whose identity fields
         * are all null.
         */
        public ClientInfoBean build() {
            return new ClientInfoBean(this);
        }
    }
}
