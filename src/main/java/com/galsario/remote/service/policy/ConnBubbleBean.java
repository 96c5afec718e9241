/*
 * Holds three nullable flags that Gson fills from show_remote_bubble, show_file_bubble and
 * show_cmpt_bubble, where null means the key was absent. copyFrom overwrites all three, and equals
 * and hashCode compare them by value.
 */
package com.galsario.remote.service.policy;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.galsario.remote.utils.ObjectUtils;

/**
 * Which connection bubbles the client shows: remote, file and computer.
 */
public class ConnBubbleBean {
    @SerializedName("show_remote_bubble")
    public Boolean showRemoteBubble;

    @SerializedName("show_file_bubble")
    public Boolean showFileBubble;

    @SerializedName("show_cmpt_bubble")
    public Boolean showCmptBubble;

    /**
     * A null source changes nothing.
     */
    public void copyFrom(@Nullable ConnBubbleBean from) {
        if (from == null) {
            return;
        }
        // All three are taken as they are, so a null flag in the source clears the flag here too.
        // For example, a source with only show_file_bubble set leaves the other two null.
        showRemoteBubble = from.showRemoteBubble;
        showFileBubble = from.showFileBubble;
        showCmptBubble = from.showCmptBubble;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance never equals a plain one.
        if (o == null || getClass() != o.getClass()) return false;
        ConnBubbleBean that = (ConnBubbleBean) o;
        return ObjectUtils.equals(showRemoteBubble, that.showRemoteBubble)
                && ObjectUtils.equals(showFileBubble, that.showFileBubble)
                && ObjectUtils.equals(showCmptBubble, that.showCmptBubble);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(showRemoteBubble, showFileBubble, showCmptBubble);
    }
}
