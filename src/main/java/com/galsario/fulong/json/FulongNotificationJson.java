package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

/**
 * A notice from the cloud; kind "system" or a user notice, shown until the UTC time "until"
 * ("yyyy-MM-dd HH:mm:ss").
 */
public class FulongNotificationJson {
    @SerializedName("id")
    private int id;

    @SerializedName("kind")
    private String kind;

    @SerializedName("until")
    private String until;

    public int getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getUntil() {
        return until;
    }
}
