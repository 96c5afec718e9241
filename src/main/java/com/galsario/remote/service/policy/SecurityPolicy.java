/*
 * Holds security switches and two session-recording limits parsed by Gson from the JSON object in
 * the class comment. The three Boolean fields stay null when their keys are missing, so callers
 * can tell an unset switch from false. Each recording setting is a nested RecordingPolicy with a
 * storage path and a size limit in megabytes. The regular recording and the sos recording use the
 * same shape but are kept in separate fields. copyFrom, the chained setters, equals and hashCode
 * all work over the same five fields.
 */
package com.galsario.remote.service.policy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.galsario.remote.utils.ObjectUtils;

/**
 * <pre>
 *      {
 *           "anti_screen_capture":             boolean
 *           "save_credential":                 boolean
 *           "save_security_code":              boolean
 *           "force_session_recording": {
 *              "max_size_mb":                  integer / number of MB
 *              "storage_path":                 string / file path
 *           }
 *           "sos_force_session_recording": {
 *              "max_size_mb":                  integer / number of MB
 *              "storage_path":                 string / file path
 *           }
 *       }
 * </pre>
 */
public class SecurityPolicy implements Cloneable {
    public SecurityPolicy() {
    }

    @SerializedName("anti_screen_capture")
    public Boolean antiScreenCapture;

    @SerializedName("save_credential")
    public Boolean saveCredential;

    @SerializedName("save_security_code")
    public Boolean saveSecurityCode;

    /**
     * Null when force_session_recording is absent from the JSON.
     */
    @SerializedName("force_session_recording")
    public RecordingPolicy forceSessionRecording;

    @SerializedName("sos_force_session_recording")
    public RecordingPolicy sosForceSessionRecording;


    /**
     * Copies all five fields, nulls included; a null source leaves this object unchanged.
     */
    public void copyFrom(@Nullable SecurityPolicy from) {
        if (from == null) {
            return;
        }
        this.saveCredential = from.saveCredential;
        this.saveSecurityCode = from.saveSecurityCode;
        this.antiScreenCapture = from.antiScreenCapture;
        // Both recording policies are taken by reference, so after the copy the two SecurityPolicy
        // objects share the same RecordingPolicy instances.
        this.forceSessionRecording = from.forceSessionRecording;
        this.sosForceSessionRecording = from.sosForceSessionRecording;
    }

    public SecurityPolicy setAntiScreenCapture(Boolean antiScreenCapture) {
        this.antiScreenCapture = antiScreenCapture;
        return this;
    }

    public SecurityPolicy setSaveCredential(Boolean saveCredential) {
        this.saveCredential = saveCredential;
        return this;
    }

    /**
     * Object.clone is shallow, so the clone also shares both RecordingPolicy objects with this
     * one.
     */
    @Override
    @NonNull
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public SecurityPolicy setSaveSecurityCode(Boolean saveSecurityCode) {
        this.saveSecurityCode = saveSecurityCode;
        return this;
    }

    public SecurityPolicy setForceSessionRecording(RecordingPolicy forceSessionRecording) {
        this.forceSessionRecording = forceSessionRecording;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SecurityPolicy that = (SecurityPolicy) o;
        return ObjectUtils.equals(this.saveCredential, that.saveCredential)
                && ObjectUtils.equals(this.saveSecurityCode, that.saveSecurityCode)
                && ObjectUtils.equals(this.forceSessionRecording, that.forceSessionRecording)
                && ObjectUtils.equals(this.sosForceSessionRecording, that.sosForceSessionRecording)
                && ObjectUtils.equals(this.antiScreenCapture, that.antiScreenCapture);
    }

    public SecurityPolicy setSosForceSessionRecording(RecordingPolicy sosForceSessionRecording) {
        this.sosForceSessionRecording = sosForceSessionRecording;
        return this;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(saveCredential, saveSecurityCode, forceSessionRecording, sosForceSessionRecording, antiScreenCapture);
    }

    /**
     * One recording setting: where recordings are stored and the size cap in megabytes. Both
     * values are boxed and stay null when their keys are missing.
     */
    public static class RecordingPolicy implements Cloneable {
        @SerializedName("storage_path")
        public String storagePath;

        @SerializedName("max_size_mb")
        public Integer maxSizeMb;

        public RecordingPolicy setMaxSizeMb(Integer maxSizeMb) {
            this.maxSizeMb = maxSizeMb;
            return this;
        }

        public RecordingPolicy setStoragePath(String storagePath) {
            this.storagePath = storagePath;
            return this;
        }

        /**
         * Protected, unlike the outer clone, so only this package and subclasses can call it.
         */
        @Override
        @NonNull
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            RecordingPolicy policy = (RecordingPolicy) o;
            // Two recording policies are equal when both path and size match; hashCode uses the
            // same pair.
            return ObjectUtils.equals(storagePath, policy.storagePath)
                    && ObjectUtils.equals(maxSizeMb, policy.maxSizeMb);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(storagePath, maxSizeMb);
        }
    }
}
