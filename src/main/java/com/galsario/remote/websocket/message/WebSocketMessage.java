package com.galsario.remote.websocket.message;

import com.google.gson.annotations.SerializedName;

/**
 * A text frame from the policy's gateway, with the user and host it was received for. The gateway
 * pushes the cloud's commands as a JSON object in the flags of the Fulong command
 * (DefaultFulongCommandHandler):
 * <pre>
 *   {"upload_log": true}                              upload the log
 *   {"update_notification": 30}                       fetch the notifications in 30 s
 *   {"update_policy": true}                           check the policy now
 *   {"force_log_off": true, "address": "host"}        stop and sign in again, at address
 *   {"status_interval": 60}                           the gateway's status interval, in seconds
 * </pre>
 * Any other text is a message without a command.
 */
public class WebSocketMessage {
    @SerializedName("upload_log")
    private boolean uploadLog;

    @SerializedName("update_notification")
    private Integer updateNotification;

    @SerializedName("update_policy")
    private boolean updatePolicy;

    @SerializedName("force_log_off")
    private boolean forceLogOff;

    @SerializedName("address")
    private String address;

    @SerializedName("status_interval")
    private Long statusInterval;

    transient String text;
    transient String userId;
    transient String hostId;

    public String getText() {
        return text;
    }

    public String getUserId() {
        return userId;
    }

    public String getHostId() {
        return hostId;
    }

    public boolean isUploadLog() {
        return uploadLog;
    }

    public Integer getUpdateNotification() {
        return updateNotification;
    }

    public boolean isUpdatePolicy() {
        return updatePolicy;
    }

    public boolean isForceLogOff() {
        return forceLogOff;
    }

    public String getAddress() {
        return address;
    }

    public Long getStatusInterval() {
        return statusInterval;
    }

    @Override
    public String toString() {
        return "WebSocketMessage{" + text + "}";
    }
}
