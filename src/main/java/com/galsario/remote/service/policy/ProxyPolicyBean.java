package com.galsario.remote.service.policy;

import com.google.gson.annotations.SerializedName;

/**
 * The on-premise proxy the policy names: its host and its capability (hex, as Capability reads it).
 */
public class ProxyPolicyBean {
    @SerializedName("host")
    public String host;

    @SerializedName("version")
    public String version;
}
