package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

/**
 * A calling card of a team's service desk as the update (PUT teams/{t}/service_desk/cards/{card})
 * returns it, with the fields the update sets.
 */
public class FulongCallingCardJson {
    @SerializedName("name")
    private String name;

    @SerializedName("application_name")
    private String applicationName;

    @SerializedName("default_assignee_id")
    private String defaultAssigneeId;

    @SerializedName("status")
    private Integer status;

    public String getName() {
        return name;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getDefaultAssigneeId() {
        return defaultAssigneeId;
    }

    public Integer getStatus() {
        return status;
    }
}
