/*
 * Holds one region's account, version, region code and name plus a set of endpoint URLs, in the
 * shape that LoginStore writes to and reads from preferences as Gson JSON. The outer fields carry
 * no SerializedName, so their Java names are the JSON keys, and renaming one leaves previously
 * saved data unread under the new name. ApiEndpoints is filled through chained setters that each
 * return the same instance.
 */
package com.galsario.remote.rmm.login;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class LoginLookupData implements LoginInfo {
    @NonNull
    public final String account;
    @NonNull
    public final String version;
    @NonNull
    public final String regionCode;
    @Nullable
    public final String regionName;

    @NonNull
    public final ApiEndpoints apiEndpoints;

    /**
     * The accountId and accountName arguments are stored as regionCode and regionName. LoginStore
     * passes the FQDN bean's region code and name into these positions.
     */
    public LoginLookupData(@NonNull String account,
                           @NonNull String version,
                           @NonNull String accountId,
                           @Nullable String accountName,
                           @Nullable ApiEndpoints apiEndpoints) {
        this.account = account;
        this.version = version;
        this.regionCode = accountId;
        this.regionName = accountName;
        this.apiEndpoints = apiEndpoints;
    }

    /**
     * Mutable endpoint holder. Each SerializedName fixes the JSON key apart from the Java field
     * name, so a field can be renamed without breaking stored JSON as long as the annotation value
     * stays the same.
     */
    static public class ApiEndpoints {
        @SerializedName("api")
        private String api;

        @SerializedName("apiRelay")
        private String apiRelay;

        @SerializedName("apiWebSocket")
        private String apiWebSocket;

        @SerializedName("apiPremium")
        private String apiPremium;

        @SerializedName("web")
        private String web;
        @SerializedName("webSos")
        private String webSos;

        @SerializedName("trackingApi")
        private String trackingApi;
        @SerializedName("trackingCas")
        private String trackingCas;

        /**
         * Returns this so the setters can be chained into one expression, as LoginStore's
         * converter does.
         */
        public ApiEndpoints setApi(String api) {
            this.api = api;
            return this;
        }

        public ApiEndpoints setApiPremium(String apiPremium) {
            this.apiPremium = apiPremium;
            return this;
        }

        public ApiEndpoints setApiRelay(String apiRelay) {
            this.apiRelay = apiRelay;
            return this;
        }

        public ApiEndpoints setApiWebSocket(String apiWebSocket) {
            this.apiWebSocket = apiWebSocket;
            return this;
        }

        public String getApi() {
            return api;
        }

        public String getApiPremium() {
            return apiPremium;
        }

        public String getApiRelay() {
            return apiRelay;
        }

        public String getTrackingApi() {
            return trackingApi;
        }

        public String getTrackingCas() {
            return trackingCas;
        }

        public String getWeb() {
            return web;
        }

        public String getWebSos() {
            return webSos;
        }

        public String getApiWebSocket() {
            return apiWebSocket;
        }

        public ApiEndpoints setTrackingApi(String trackingApi) {
            this.trackingApi = trackingApi;
            return this;
        }

        public ApiEndpoints setTrackingCas(String trackingCas) {
            this.trackingCas = trackingCas;
            return this;
        }

        public ApiEndpoints setWeb(String web) {
            this.web = web;
            return this;
        }

        public ApiEndpoints setWebSos(String webSos) {
            this.webSos = webSos;
            return this;
        }
    }

}
