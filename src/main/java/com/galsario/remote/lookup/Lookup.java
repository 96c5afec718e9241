package com.galsario.remote.lookup;

import java.util.function.Supplier;

/**
 * Settings of the region lookup.
 */
public final class Lookup {
    /** Asks the global lookup service. */
    public static final int REGION_GLOBAL = 0;
    /** Asks the lookup service of the account's region. */
    public static final int REGION_LOCAL = 1;

    private Lookup() {
    }

    /**
     * Where the lookup service is (read at each lookup, so a changed setting counts at once), the
     * app id it is asked for, whether to ask it globally, and whether to skip it.
     */
    public static final class LookupSettings {
        public final boolean skipLookup;
        public final boolean globalLookup;
        public final Supplier<String> url;
        public final String appId;

        private LookupSettings(Builder builder) {
            skipLookup = builder.skipLookup;
            globalLookup = builder.globalLookup;
            url = builder.url;
            appId = builder.appId;
        }

        public Builder toBuilder() {
            return new Builder().setSkipLookup(skipLookup).setGlobalLookup(globalLookup).setUrl(url).setAppId(appId);
        }

        public static final class Builder {
            private boolean skipLookup;
            private boolean globalLookup;
            private Supplier<String> url;
            private String appId;

            public Builder setSkipLookup(boolean skipLookup) {
                this.skipLookup = skipLookup;
                return this;
            }

            public Builder setGlobalLookup(boolean globalLookup) {
                this.globalLookup = globalLookup;
                return this;
            }

            public Builder setUrl(Supplier<String> url) {
                this.url = url;
                return this;
            }

            public Builder setAppId(String appId) {
                this.appId = appId;
                return this;
            }

            public LookupSettings build() {
                return new LookupSettings(this);
            }
        }
    }
}
