package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

/**
 * The relay a remote computer can be reached through (relay/srs/{uuid}, and the service token's
 * relay interface).
 */
public class FulongRelayInfoJson {

    public static class FulongRelayJson {
        @SerializedName("fqdn")
        private String fqdn;

        @SerializedName("ip_addr")
        private String ipAddr;

        @SerializedName("port")
        private int port;

        @SerializedName("relay_key_src")
        private String relayKeySrc;

        public String getFqdn() {
            return fqdn;
        }

        public String getIpAddr() {
            return ipAddr;
        }

        public int getPort() {
            return port;
        }

        public String getRelayKeySrc() {
            return relayKeySrc;
        }
    }
}
