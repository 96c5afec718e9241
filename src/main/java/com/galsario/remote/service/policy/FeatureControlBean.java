package com.galsario.remote.service.policy;

import com.google.gson.annotations.SerializedName;

/**
 * Feature control of the policy: the notification version the client has seen.
 */
public class FeatureControlBean {
    @SerializedName("notification")
    public String notification;
}
