package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The sessions one client (src) has open; the cloud lists them when the concurrent-session limit
 * is reached.
 */
public class FulongClientSessionsJson {
    @SerializedName("src_uuid")
    private String srcUuid;

    @SerializedName("sessions")
    private List<FulongSessionJson> sessions;

    public String getSrcUuid() {
        return srcUuid;
    }

    public List<FulongSessionJson> getSessions() {
        return sessions;
    }
}
