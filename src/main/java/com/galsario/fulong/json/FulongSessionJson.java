package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

/**
 * One open session; start time "yyyy-MM-dd HH:mm:ss".
 */
public class FulongSessionJson {
    @SerializedName("start_time")
    private String startTime;

    public String getStartTime() {
        return startTime;
    }
}
