/*
 * Carries a small set of options (type, sharing, keep-alive, full-screen, read-only, session name,
 * count, host, user name) between Android components inside a Bundle. A Builder collects the
 * values, build() copies them once into a BundleParams, and writeToBundle and fromBundle store and
 * read the whole object as one Serializable entry. That entry is keyed by this class's canonical
 * name, so the writing and reading sides must both go through these two methods to find it.
 */
package com.galsario.remote.bean;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BundleParams implements Serializable {
    /**
     * Kept only in source, so it leaves nothing in compiled classes; it declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeAnnotation {
    }

    public static final int TYPE_THREE = 3;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_ONE = 1;

    /**
     * Reads the entry that writeToBundle stored. Bundle.getSerializable gives null when the key is
     * absent, so a bundle that never held one yields null rather than an exception.
     */
    public static BundleParams fromBundle(@NonNull Bundle bundle) {
        return (BundleParams) bundle.getSerializable(BundleParams.class.getCanonicalName());
    }

    public void writeToBundle(@NonNull Bundle bundle) {
        // Uses the same canonical-name key that fromBundle reads, so a second call on the same
        // bundle replaces the earlier entry.
        bundle.putSerializable(BundleParams.class.getCanonicalName(), this);
    }

    private BundleParams(Builder builder) {
        type = builder.type;
        shared = builder.shared;
        keepAlive = builder.keepAlive;
        fullScreen = builder.fullScreen;
        sessionName = builder.sessionName;
        count = builder.count;
        readOnly = builder.readOnly;
        host = builder.host;
        userName = builder.userName;
    }

    /**
     * The five flags are final once built; the four reference fields below stay public and
     * writable afterwards.
     */
    public final int type;
    public final boolean shared;
    public final boolean keepAlive;
    public final boolean fullScreen;
    public final boolean readOnly;
    public String sessionName;
    public Integer count;
    public String host;
    public String userName;

    public static class Builder {
        /**
         * Starts at 0, which matches none of the TYPE_ constants, until setType is called.
         */
        private int type;
        private boolean shared;
        private boolean keepAlive;
        private boolean readOnly;
        private boolean fullScreen;
        private Integer count;
        private String sessionName;
        private String host;
        private String userName;

        public BundleParams build() {
            return new BundleParams(this);
        }

        public Builder setKeepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
            return this;
        }

        public Builder setShared(boolean shared) {
            this.shared = shared;
            return this;
        }

        public Builder setSessionName(String sessionName) {
            this.sessionName = sessionName;
            return this;
        }

        public Builder setCount(Integer count) {
            this.count = count;
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public Builder setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        /**
         * @param type {@link BundleParams#TYPE_ONE} ,	{@link BundleParams#TYPE_TWO}, {@link BundleParams#TYPE_THREE}
         */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }
    }
}
