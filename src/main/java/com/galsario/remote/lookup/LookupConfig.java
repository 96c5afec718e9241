package com.galsario.remote.lookup;

/**
 * One lookup's settings: the lookup service's address, the region to ask and the app id.
 */
public class LookupConfig {
    public final String url;
    public final int region;
    public final String appId;

    public LookupConfig(Builder builder) {
        url = builder.url;
        region = builder.region;
        appId = builder.appId;
    }

    /**
     * The config itself: it is complete once constructed.
     */
    public LookupConfig build() {
        return this;
    }

    public static class Builder {
        private String url;
        private int region;
        public String appId;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setRegion(int region) {
            this.region = region;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }
    }
}
