package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

/**
 * One network interface of a remote computer: address, port, the key to probe it with, its kind
 * (a CandidateKind name, e.g. LAN) and its MAC address (hex).
 */
public class FulongNetworkInterfaceJson {
    @SerializedName("ip_addr")
    private String ipAddr;

    @SerializedName("port")
    private int port;

    @SerializedName("key")
    private String key;

    @SerializedName("kind")
    private String kind;

    @SerializedName("mac_addr")
    private String macAddr;

    public String getIpAddr() {
        return ipAddr;
    }

    public int getPort() {
        return port;
    }

    public String getKey() {
        return key;
    }

    public String getKind() {
        return kind;
    }

    public String getMacAddr() {
        return macAddr;
    }
}
