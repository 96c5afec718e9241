/*
 * Holds the cloud addresses of one region. Gson fills the region and address fields from a lookup
 * answer by their serialized names, and FqdnBeanBuilder makes the copies that LookupService
 * returns and stores. The builder's constructor fixes account and version, and copyOf pulls in the
 * ten region and address values, so a bean from the answer can be stamped with the account and
 * lookup version of the query that found it. The class has only getters, so a bean keeps its
 * values once built.
 */
package com.galsario.remote.lookup;

import com.google.gson.annotations.SerializedName;

/**
 * One region's cloud addresses as the lookup gives them, for the account and lookup version that
 * asked.
 */
public class FqdnBean {
    /**
     * LookupService fills this and version through the builder from the query's username and
     * lookup version, so a stored bean names who asked for it.
     */
    public final String account;
    public final String version;

    /**
     * LookupBean.getFqdnBean matches this case-insensitively, so the answer's code need not share
     * the query's case.
     */
    @SerializedName("region_code")
    private String regionCode;
    @SerializedName("region_name")
    private String regionName;
    @SerializedName("api")
    private String api;
    @SerializedName("api_relay")
    private String apiRelay;
    @SerializedName("api_premium")
    private String apiPremium;
    @SerializedName("api_web_socket")
    private String apiWebSocket;
    @SerializedName("web")
    private String web;
    @SerializedName("web_sos")
    private String webSos;
    @SerializedName("tracking_api")
    private String trackingApi;
    @SerializedName("tracking_cas")
    private String trackingCas;

    /**
     * Copies every builder value as it stands, so values never set on the builder stay null.
     */
    private FqdnBean(FqdnBeanBuilder builder) {
        account = builder.account;
        version = builder.version;
        regionCode = builder.regionCode;
        regionName = builder.regionName;
        api = builder.api;
        apiRelay = builder.apiRelay;
        apiPremium = builder.apiPremium;
        apiWebSocket = builder.apiWebSocket;
        web = builder.web;
        webSos = builder.webSos;
        trackingApi = builder.trackingApi;
        trackingCas = builder.trackingCas;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getApi() {
        return api;
    }

    public String getApiRelay() {
        return apiRelay;
    }

    public String getApiPremium() {
        return apiPremium;
    }

    public String getApiWebSocket() {
        return apiWebSocket;
    }

    public String getWeb() {
        return web;
    }

    public String getWebSos() {
        return webSos;
    }

    public String getTrackingApi() {
        return trackingApi;
    }

    public String getTrackingCas() {
        return trackingCas;
    }

    @Override
    public String toString() {
        // Leaves out the other addresses, account and version, so a log line shows only the chosen
        // region and its API host.
        return "FqdnBean{region=" + regionCode + ", api=" + api + '}';
    }

    public static class FqdnBeanBuilder {
        /**
         * Final and set only by the constructor, so copyOf never replaces them with the source
         * bean's account and version.
         */
        private final String account;
        private final String version;
        private String regionCode;
        private String regionName;
        private String api;
        private String apiRelay;
        private String apiPremium;
        private String apiWebSocket;
        private String web;
        private String webSos;
        private String trackingApi;
        private String trackingCas;

        public FqdnBeanBuilder(String account, String version) {
            this.account = account;
            this.version = version;
        }

        /**
         * Takes the region and every address of another bean.
         */
        public FqdnBeanBuilder copyOf(FqdnBean from) {
            // Each setter returns this, so the chain ends on this builder with all ten values
            // taken from the source and the builder's own account and version kept.
            return setRegionCode(from.regionCode).setRegionName(from.regionName).setApi(from.api)
                    .setApiRelay(from.apiRelay).setApiPremium(from.apiPremium).setApiWebSocket(from.apiWebSocket)
                    .setWeb(from.web).setWebSos(from.webSos).setTrackingApi(from.trackingApi).setTrackingCas(from.trackingCas);
        }

        public FqdnBeanBuilder setRegionCode(String regionCode) {
            this.regionCode = regionCode;
            return this;
        }

        public FqdnBeanBuilder setRegionName(String regionName) {
            this.regionName = regionName;
            return this;
        }

        public FqdnBeanBuilder setApi(String api) {
            this.api = api;
            return this;
        }

        public FqdnBeanBuilder setApiRelay(String apiRelay) {
            this.apiRelay = apiRelay;
            return this;
        }

        public FqdnBeanBuilder setApiPremium(String apiPremium) {
            this.apiPremium = apiPremium;
            return this;
        }

        public FqdnBeanBuilder setApiWebSocket(String apiWebSocket) {
            this.apiWebSocket = apiWebSocket;
            return this;
        }

        public FqdnBeanBuilder setWeb(String web) {
            this.web = web;
            return this;
        }

        public FqdnBeanBuilder setWebSos(String webSos) {
            this.webSos = webSos;
            return this;
        }

        public FqdnBeanBuilder setTrackingApi(String trackingApi) {
            this.trackingApi = trackingApi;
            return this;
        }

        public FqdnBeanBuilder setTrackingCas(String trackingCas) {
            this.trackingCas = trackingCas;
            return this;
        }

        /**
         * Each call makes a new bean from the builder's current values, so one builder can build
         * several beans.
         */
        public FqdnBean build() {
            return new FqdnBean(this);
        }
    }
}
