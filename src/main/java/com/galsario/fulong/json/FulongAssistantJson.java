package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

/**
 * The one or two assistants the assist action of a support session assigns, each with its mode;
 * a null field is not sent.
 */
public class FulongAssistantJson {
    @SerializedName("assistant_1_id")
    public Integer id1;

    @SerializedName("assistant_1_mode")
    public Integer mode1;

    @SerializedName("assistant_2_id")
    public Integer id2;

    @SerializedName("assistant_2_mode")
    public Integer mode2;
}
