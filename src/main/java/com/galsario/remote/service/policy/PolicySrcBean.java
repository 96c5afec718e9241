package com.galsario.remote.service.policy;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * The client part of the policy: UI (feature) settings, security, web socket gateway and feature
 * control.
 */
public class PolicySrcBean {
    @SerializedName("ui_control")
    public FeaturePolicy featurePolicy;

    @SerializedName("security_control")
    public SecurityPolicy securityPolicy;

    @SerializedName("web_socket")
    public GatewayPolicy gatewayPolicy;

    @SerializedName("feature_control")
    public FeatureControlBean featureControl;

    /**
     * Each part present in the source is merged into the existing one, or taken as it is when
     * there is none.
     */
    public void copyFrom(@Nullable PolicySrcBean from) {
        if (from == null) {
            return;
        }
        if (featurePolicy != null) {
            featurePolicy.copyFrom(from.featurePolicy);
        } else {
            featurePolicy = from.featurePolicy;
        }
        if (securityPolicy != null) {
            securityPolicy.copyFrom(from.securityPolicy);
        } else {
            securityPolicy = from.securityPolicy;
        }
        if (gatewayPolicy != null) {
            gatewayPolicy.copyFrom(from.gatewayPolicy);
        } else {
            gatewayPolicy = from.gatewayPolicy;
        }
        if (from.featureControl != null) {
            featureControl = from.featureControl;
        }
    }
}
