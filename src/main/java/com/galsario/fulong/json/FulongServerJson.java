/*
 * Holds a remote computer's description as Gson fills it from the cloud's JSON by field name;
 * there are no setters, so values only change by parsing. Fields missing from the JSON stay null
 * for objects and boxed numbers and 0 for int fields. That is why accessPermission and the
 * forced-auth flags are Integer: null tells "not sent" apart from 0. FulongServiceTokenJson
 * carries this class as the server of a connect. Only getCapability does work: it turns the hex
 * string into a Capability.
 */
package com.galsario.fulong.json;

import com.galsario.fulong.Capability;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A remote computer as the cloud describes it: identity, version, capability (hex bits), and the
 * ways to reach it (LAN interfaces, relay, QUIC, public address mapping).
 */
public class FulongServerJson {
    @SerializedName("dev_uuid")
    private String devUUID;

    @SerializedName("name")
    private String name;

    @SerializedName("os")
    private String os;

    @SerializedName("os_version")
    private String osVersion;

    @SerializedName("version")
    private String version;

    @SerializedName("capability")
    private String capability;

    @SerializedName("srs_type")
    private int srsType;

    /**
     * Boxed so an absent key reads as null rather than as permission 0.
     */
    @SerializedName("access_permission")
    private Integer accessPermission;

    @SerializedName("rds_uuid")
    private String rdsUuid;

    @SerializedName("spid")
    private String spid;

    @SerializedName("share_token")
    private String shareToken;

    /**
     * Together with pubPort this is the public address mapping; pubPort reads 0 when pub_port was
     * not sent.
     */
    @SerializedName("pub_ip")
    private String pupIp;

    @SerializedName("pub_port")
    private int pubPort;

    /**
     * Null, not an empty list, when network_interfaces is absent, so callers check before
     * iterating.
     */
    @SerializedName("network_interfaces")
    private List<FulongNetworkInterfaceJson> networkInterfaces;

    /**
     * Uses the same type as the relay/srs/{uuid} answer, so both sources give fqdn, ip_addr, port
     * and relay_key_src in one shape.
     */
    @SerializedName("relay_interface")
    private FulongRelayInfoJson.FulongRelayJson relayInterface;

    @SerializedName("quic_interface")
    private FulongQuicInterface quicInterface;

    /**
     * Null when extra_info is absent, so reading any nested flag needs a null check first.
     */
    @SerializedName("extra_info")
    private FulongServerExtraInfoJson extraInfo;

    public String getDevUUID() {
        return devUUID;
    }

    public String getName() {
        return name;
    }

    public String getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Null when the cloud sent none.
     */
    public Capability getCapability() {
        if (capability == null) {
            return null;
        }
        // A new Capability is built on every call and nothing is cached, so changes made to the
        // returned object are lost on the next call.
        Capability bits = new Capability();
        bits.setVersion(capability);
        return bits;
    }

    public int getSrsType() {
        return srsType;
    }

    public Integer getAccessPermission() {
        return accessPermission;
    }

    public String getRdsUuid() {
        return rdsUuid;
    }

    public String getSpid() {
        return spid;
    }

    public String getShareToken() {
        return shareToken;
    }

    public String getPupIp() {
        return pupIp;
    }

    public int getPubPort() {
        return pubPort;
    }

    public List<FulongNetworkInterfaceJson> getNetworkInterfaces() {
        return networkInterfaces;
    }

    public FulongRelayInfoJson.FulongRelayJson getRelayInterface() {
        return relayInterface;
    }

    public FulongQuicInterface getQuicInterface() {
        return quicInterface;
    }

    public FulongServerExtraInfoJson getExtraInfo() {
        return extraInfo;
    }

    public static class FulongQuicInterface {
        @SerializedName("fqdn")
        private String fqdn;

        @SerializedName("port")
        private int port;

        public String getFqdn() {
            return fqdn;
        }

        public int getPort() {
            return port;
        }
    }

    /**
     * What newer servers add: forced-auth flags (plain and for RMM links), capability flags, the OS
     * type number, the domains and the SRS state.
     */
    public static class FulongServerExtraInfoJson {
        @SerializedName("force_auth")
        private Integer forceAuth;

        @SerializedName("force_auth_rmm")
        private Integer forceAuthRmm;

        /**
         * A JSON number kept as Long, separate from the top-level capability hex string;
         * getCapability reads only the top-level one.
         */
        @SerializedName("capability")
        private Long capability;

        /**
         * The OS type as a number, 0 when absent, unlike the top-level os string.
         */
        @SerializedName("os")
        private int os;

        @SerializedName("domain")
        private List<String> domain;

        @SerializedName("srs_state")
        private String srsState;

        public Integer getForceAuth() {
            return forceAuth;
        }

        public Integer getForceAuthRmm() {
            return forceAuthRmm;
        }

        public Long getCapability() {
            return capability;
        }

        public int getOs() {
            return os;
        }

        public List<String> getDomain() {
            return domain;
        }

        public String getSrsState() {
            return srsState;
        }
    }
}
