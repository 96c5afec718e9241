package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One server's detail (GET servers/{uuid}); the wake-up through the relay shows its host names.
 */
public class FulongServerDetailJson {
    @SerializedName("hostnames")
    private List<String> hostnames;

    public List<String> getHostnames() {
        return hostnames;
    }
}
