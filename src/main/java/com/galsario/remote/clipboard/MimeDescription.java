/*
 * Gson-serialized description of a clip set: a version fixed at 1, an optional label and a list of
 * mime types, filled through chained setters.
 */
package com.galsario.remote.clipboard;

import com.google.gson.annotations.SerializedName;
import com.galsario.remote.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MimeDescription {
    @SerializedName("version")
    private final int version;

    @SerializedName("label")
    private String label;

    @SerializedName("mimeTypes")
    private List<String> mimeTypes;

    public MimeDescription() {
        version = 1;
    }

    /**
     * Null or empty types are dropped, and the list is created on the first kept type, so
     * getMimeTypes returns null until one is added.
     */
    public MimeDescription addMimeType(String mime) {
        if (StringUtils.isEmpty(mime)) return this;

        if (this.mimeTypes == null) {
            this.mimeTypes = new ArrayList<>();
        }
        mimeTypes.add(mime);
        return this;
    }

    public String getLabel() {
        return label;
    }

    public List<String> getMimeTypes() {
        return mimeTypes;
    }

    public int getVersion() {
        return version;
    }

    public MimeDescription setLabel(String label) {
        this.label = label;
        return this;
    }
}
