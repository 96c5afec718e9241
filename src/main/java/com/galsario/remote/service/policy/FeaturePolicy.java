/*
 * Holds feature switches for a remote session, read by Gson from a JSON object whose keys match
 * the @SerializedName values in the class comment. The fluent setters return the same instance, so
 * a policy can be built in one chained expression. copyFrom overlays another policy onto this one.
 * equals and hashCode cover every field, so two policies built from the same JSON compare equal.
 * Boxed Boolean fields stay null when their key is absent, while accessComputerNotes, a primitive
 * int, keeps 0.
 */
package com.galsario.remote.service.policy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.galsario.remote.utils.ObjectUtils;

/**
 * <pre>
 *      {
 *           "conn_bubble": { ... }             object
 *           "my_calendar":                     string
 *           "access_computer_notes":           integer
 *           "remote_mic":                      boolean
 *           "wacom_bridge":                    boolean
 *           "device_redirect":                 boolean
 *           "show_os_logon":                   boolean
 *       }
 *  </pre>
 **/
public class FeaturePolicy implements Cloneable {

    @SerializedName("conn_bubble")
    public ConnBubbleBean connBubble;

    @SerializedName("my_calendar")
    public String myCalendar;

    /**
     * A primitive, so after parsing a missing key cannot be told apart from an explicit 0.
     */
    @SerializedName("access_computer_notes")
    public int accessComputerNotes;

    @SerializedName("remote_mic")
    public Boolean remoteMic;

    @SerializedName("wacom_bridge")
    public Boolean wacomBridge;

    @SerializedName("device_redirect")
    public Boolean deviceRedirect;

    @SerializedName("show_os_logon")
    public Boolean showOsLogon;

    /**
     * Overwrites every scalar field with the source's value, nulls included, so a partial source
     * clears the fields it lacks; a null source leaves this object untouched.
     */
    public void copyFrom(@Nullable FeaturePolicy from) {
        if (from == null)
            return;

        this.showOsLogon = from.showOsLogon;
        this.myCalendar = from.myCalendar;
        this.accessComputerNotes = from.accessComputerNotes;
        this.remoteMic = from.remoteMic;
        this.wacomBridge = from.wacomBridge;
        this.deviceRedirect = from.deviceRedirect;


        // An existing bubble is updated in place through its own copyFrom; without one, this
        // object takes the source's reference, and both policies then share the same
        // ConnBubbleBean.
        if (this.connBubble != null) {
            this.connBubble.copyFrom(from.connBubble);
        } else {
            this.connBubble = from.connBubble;
        }
    }

    public FeaturePolicy setAccessComputerNotes(int accessComputerNotes) {
        this.accessComputerNotes = accessComputerNotes;
        return this;
    }

    public FeaturePolicy setMyCalendar(String myCalendar) {
        this.myCalendar = myCalendar;
        return this;
    }

    /**
     * Object.clone is shallow, so the copy shares connBubble with this instance, and a change to
     * the bubble made through either one shows in both.
     */
    @Override
    @NonNull
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public FeaturePolicy setConnBubble(ConnBubbleBean connBubble) {
        this.connBubble = connBubble;
        return this;
    }

    public FeaturePolicy setDeviceRedirect(Boolean deviceRedirect) {
        this.deviceRedirect = deviceRedirect;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FeaturePolicy policy = (FeaturePolicy) o;
        // accessComputerNotes is boxed to Integer for the ObjectUtils.equals call; hashCode uses
        // the same seven fields, so equal policies hash alike.
        return ObjectUtils.equals(this.showOsLogon, policy.showOsLogon)
                && ObjectUtils.equals(connBubble, policy.connBubble)
                && ObjectUtils.equals(myCalendar, policy.myCalendar)
                && ObjectUtils.equals(accessComputerNotes, policy.accessComputerNotes)
                && ObjectUtils.equals(remoteMic, policy.remoteMic)
                && ObjectUtils.equals(wacomBridge, policy.wacomBridge)
                && ObjectUtils.equals(deviceRedirect, policy.deviceRedirect);
    }

    public FeaturePolicy setRemoteMic(Boolean remoteMic) {
        this.remoteMic = remoteMic;
        return this;
    }

    public FeaturePolicy setShowOsLogon(Boolean showOsLogon) {
        this.showOsLogon = showOsLogon;
        return this;
    }

    public FeaturePolicy setWacomBridge(Boolean wacomBridge) {
        this.wacomBridge = wacomBridge;
        return this;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(showOsLogon, connBubble, myCalendar, accessComputerNotes, remoteMic, wacomBridge, deviceRedirect);
    }
}
