package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

/**
 * One SOS invitation template as the update (PUT sos_invitation/{id}) returns it: the fields the
 * update sets.
 */
public class FulongSOSTempItemJson {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("subject")
    private String subject;

    @SerializedName("text")
    private String text;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }
}
