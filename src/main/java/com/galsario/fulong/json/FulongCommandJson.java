/*
 * Maps the optional "command" object that FulongExecutor.answer reads next to any answer, whatever
 * its code, and attaches to the response; a command that fails to parse is logged and dropped.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

/**
 * The command the cloud may add to any answer ("command"): what the client should do next.
 */
public class FulongCommandJson {
    /**
     * The boolean flags default to false when the cloud leaves them out, so an absent flag reads
     * as "don't".
     */
    @SerializedName("force_disconn")
    private boolean forceDisconn;

    @SerializedName("force_log_off")
    private boolean forceLogOff;

    @SerializedName("update_policy")
    private boolean updatePolicy;

    @SerializedName("upload_log")
    private boolean uploadLog;

    /**
     * The Integer fields stay null when absent, which keeps "not sent" apart from a value of 0.
     */
    @SerializedName("update_infra_gen")
    private Integer updateInfraGen;

    @SerializedName("update_notification")
    private Integer updateNotification;

    /**
     * Null unless the cloud sends a pop_up object; its title and message may also each be null.
     */
    @SerializedName("pop_up")
    private FulongCommandPopUp popUp;

    @SerializedName("update_preference")
    private Integer updatePreference;

    @SerializedName("gateway_relay")
    private boolean gatewayRelay;

    public boolean isForceDisconn() {
        return forceDisconn;
    }

    public boolean isForceLogOff() {
        return forceLogOff;
    }

    public boolean isUpdatePolicy() {
        return updatePolicy;
    }

    public boolean isUploadLog() {
        return uploadLog;
    }

    public Integer getUpdateInfraGen() {
        return updateInfraGen;
    }

    public Integer getUpdateNotification() {
        return updateNotification;
    }

    public FulongCommandPopUp getPopUp() {
        return popUp;
    }

    public Integer getUpdatePreference() {
        return updatePreference;
    }

    /**
     * Connects must go through the cloud's command relay.
     */
    public boolean isGatewayRelay() {
        return gatewayRelay;
    }

    /**
     * A message the cloud wants shown.
     */
    public static class FulongCommandPopUp {
        @SerializedName("title")
        public String title;

        @SerializedName("message")
        public String message;
    }
}
