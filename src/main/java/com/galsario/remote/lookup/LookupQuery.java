/*
 * Carries the values of one lookup request, set through the builder and fixed once built.
 */
package com.galsario.remote.lookup;

/**
 * What a lookup asks: the addresses for this account, action and region code.
 */
public class LookupQuery {
    /**
     * Sent as the account parameter, used to find the account's stored lookup server, and stamped
     * into the found FqdnBean and the stored LookupServer.
     */
    public final String username;
    public final int region;
    public final String action;
    /**
     * Sent as the version parameter and stamped as the version of the FqdnBean and LookupServer a
     * successful lookup saves.
     */
    public final String lookupVersion;
    /**
     * Null asks for the region the answer recommends instead of a named one.
     */
    public final String regionCode;
    public final String appId;

    private LookupQuery(Builder builder) {
        username = builder.username;
        region = builder.region;
        action = builder.action;
        lookupVersion = builder.lookupVersion;
        regionCode = builder.regionCode;
        appId = builder.appId;
    }

    public static class Builder {
        private String username;
        /**
         * Left unset it is 0, which is Lookup.REGION_GLOBAL.
         */
        private int region;
        private String action;
        private String lookupVersion;
        private String regionCode;
        private String appId;

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder region(int region) {
            this.region = region;
            return this;
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder lookupVersion(String lookupVersion) {
            this.lookupVersion = lookupVersion;
            return this;
        }

        public Builder regionCode(String regionCode) {
            this.regionCode = regionCode;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public LookupQuery build() {
            return new LookupQuery(this);
        }
    }
}
