package com.galsario.remote.service.policy;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * The policy in force for this client, in the JSON shape of policy_src.
 */
public class PolicyBean {
    @SerializedName("dev_uid")
    public String devUid;

    @SerializedName("enabled")
    public boolean enabled;

    @SerializedName("policy")
    public PolicySrcBean src;

    @SerializedName("proxy")
    public ProxyPolicyBean proxy;

    @SerializedName("meta")
    private Meta meta;

    @Nullable
    public GatewayPolicy getGateway() {
        return src != null ? src.gatewayPolicy : null;
    }

    @Nullable
    public SecurityPolicy getSecurity() {
        return src != null ? src.securityPolicy : null;
    }

    @Nullable
    public Meta getMeta() {
        return meta;
    }

    /**
     * Takes the source's values; the client part is merged part by part (PolicySrcBean.copyFrom).
     */
    public void copyFrom(@Nullable PolicyBean from) {
        if (from == null) {
            return;
        }
        devUid = from.devUid;
        enabled = from.enabled;
        proxy = from.proxy;
        meta = from.meta;
        if (src != null) {
            src.copyFrom(from.src);
        } else {
            src = from.src;
        }
    }

    /**
     * The policy's revision; the cloud raises it at each change.
     */
    public static class Meta {
        @SerializedName("revision")
        public int revision;
    }
}
