/*
 * Carries one session's connection choices in two layers: final fields fixed from the Builder at
 * construction, and mutable fields the connect steps change afterwards through plain setters. The
 * Builder does no validation and its fields default to false, 0 or null. Of the mutable fields,
 * directAllowed and quicSupported start true while the rest start false or null, and several of
 * them have no getter in this class and show up only in toString.
 */
package com.galsario.remote.bean;

/**
 * How the native core opens a session: fixed choices from the session config (built once per
 * connector) and route and feature settings the build steps change on the way.
 */
public class SessionConnectOption {
    public final boolean muted;
    public final boolean recordAudio;
    public final int priority;
    public final int timeout;
    public final boolean encryptAudio;
    public final boolean preferQuic;
    public final String cipherName;
    public final int type;
    public final boolean tcpNoDelay;
    public final boolean pinned;
    public final String locale;
    public final boolean quicEnabled;
    public final boolean useQuic;
    public final boolean forceDirect;

    private boolean active;
    private String bitString;
    /**
     * Starts true so the direct route stays allowed until a build step clears it; quicSupported
     * below works the same way for QUIC.
     */
    private boolean directAllowed = true;
    private boolean quicSupported = true;
    private boolean fixedResolution;
    private String rdpAddress;
    private boolean disableMultiPath;
    private boolean gpuAcceleration;
    private boolean hardwareDecode;
    private boolean gatewayRelay;
    private String sessionNotice;
    private boolean autoConnect;

    /**
     * Copies only the Builder's values into the final fields; the mutable fields keep their
     * initial values, so every built option starts inactive with direct and QUIC allowed.
     */
    private SessionConnectOption(Builder b) {
        muted = b.muted;
        recordAudio = b.recordAudio;
        priority = b.priority;
        timeout = b.timeout;
        encryptAudio = b.encryptAudio;
        preferQuic = b.preferQuic;
        cipherName = b.cipherName;
        type = b.type;
        tcpNoDelay = b.tcpNoDelay;
        pinned = b.pinned;
        locale = b.locale;
        quicEnabled = b.quicEnabled;
        useQuic = b.useQuic;
        forceDirect = b.forceDirect;
    }

    /** QUIC timings are tracked only for a session that may use QUIC. */
    public boolean isQuicTrackingEnabled() {
        // All three must hold: the two config flags and quicSupported, which a later step can
        // clear; with quicEnabled and useQuic true, setQuicSupported(false) still makes this
        // false.
        return quicEnabled && useQuic && quicSupported;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getBitString() {
        return bitString;
    }

    public void setBitString(String bitString) {
        this.bitString = bitString;
    }

    public boolean isDirectAllowed() {
        return directAllowed;
    }

    public void setDirectAllowed(boolean directAllowed) {
        this.directAllowed = directAllowed;
    }

    public boolean isQuicSupported() {
        return quicSupported;
    }

    /**
     * Clearing it turns off QUIC tracking even when the session config asked for QUIC.
     */
    public void setQuicSupported(boolean quicSupported) {
        this.quicSupported = quicSupported;
    }

    public void setFixedResolution(boolean fixedResolution) {
        this.fixedResolution = fixedResolution;
    }

    public boolean isFixedResolution() {
        return fixedResolution;
    }

    public void setRdpAddress(String rdpAddress) {
        this.rdpAddress = rdpAddress;
    }

    public void setDisableMultiPath(boolean disableMultiPath) {
        this.disableMultiPath = disableMultiPath;
    }

    public void setGpuAcceleration(boolean gpuAcceleration) {
        this.gpuAcceleration = gpuAcceleration;
    }

    public void setHardwareDecode(boolean hardwareDecode) {
        this.hardwareDecode = hardwareDecode;
    }

    public void setGatewayRelay(boolean gatewayRelay) {
        this.gatewayRelay = gatewayRelay;
    }

    /**
     * Stored as given; toString reports only whether it is non-null, so the notice text stays out
     * of log lines.
     */
    public void setSessionNotice(String sessionNotice) {
        this.sessionNotice = sessionNotice;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    @Override
    public String toString() {
        // Prints the mutable route and feature settings; cipherName and locale are left out and
        // the notice shows only as present or not.
        return "SessionConnectOption{type=" + type + ", active=" + active + ", directAllowed=" + directAllowed
                + ", quic=" + useQuic + "/" + quicSupported + ", gatewayRelay=" + gatewayRelay
                + ", autoConnect=" + autoConnect + ", fixedResolution=" + fixedResolution
                + ", rdp=" + rdpAddress + ", multiPathOff=" + disableMultiPath + ", gpu=" + gpuAcceleration
                + ", hwDecode=" + hardwareDecode + ", notice=" + (sessionNotice != null) + "}";
    }

    /**
     * Each setter stores one value and returns the builder for chaining; unset fields keep Java
     * defaults, so an unset timeout or priority is 0 and unset cipherName and locale are null.
     */
    public static class Builder {
        private boolean muted;
        private boolean recordAudio;
        private int priority;
        private int timeout;
        private boolean encryptAudio;
        private boolean preferQuic;
        private String cipherName;
        private int type;
        private boolean tcpNoDelay;
        private boolean pinned;
        private String locale;
        private boolean quicEnabled;
        private boolean useQuic;
        private boolean forceDirect;

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setRecordAudio(boolean recordAudio) {
            this.recordAudio = recordAudio;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setEncryptAudio(boolean encryptAudio) {
            this.encryptAudio = encryptAudio;
            return this;
        }

        public Builder setPreferQuic(boolean preferQuic) {
            this.preferQuic = preferQuic;
            return this;
        }

        public Builder setCipherName(String cipherName) {
            this.cipherName = cipherName;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setTcpNoDelay(boolean tcpNoDelay) {
            this.tcpNoDelay = tcpNoDelay;
            return this;
        }

        public Builder setPinned(boolean pinned) {
            this.pinned = pinned;
            return this;
        }

        public Builder setLocale(String locale) {
            this.locale = locale;
            return this;
        }

        public Builder setQuicEnabled(boolean quicEnabled) {
            this.quicEnabled = quicEnabled;
            return this;
        }

        public Builder setUseQuic(boolean useQuic) {
            this.useQuic = useQuic;
            return this;
        }

        public Builder setForceDirect(boolean forceDirect) {
            this.forceDirect = forceDirect;
            return this;
        }

        /**
         * Each call makes a new object, so mutable settings changed on one built option never
         * affect another built from the same Builder.
         */
        public SessionConnectOption build() {
            return new SessionConnectOption(this);
        }
    }
}
