/*
 * Holds the settings for one remote session: security, video and audio, transport and QUIC, client
 * identity and reconnect behaviour. Settings are gathered in the nested Builder and copied once by
 * the private constructor. copyOf turns an existing config back into a Builder so a variant can be
 * built. Most fields are final after build, but encrypted, compressed, lowLatency, hardwareDecode,
 * priority, quicId and quicFlag can still change. A quicFlag of 2 is sticky: neither updateQuic
 * nor setQuicFlag replaces it.
 */
package com.galsario.remote.bean;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectUtils;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionConfig implements Serializable, Cloneable {
    final static long serialVersionUID = 1L;
    private final Logger log = LoggerFactory.getLogger("ST-SessionBuilder");

    public final boolean pinned;
    private boolean encrypted;
    public final boolean encryptAudio;
    public final int bitrate;
    public final int fps;
    private boolean compressed;

    public final boolean dualStream;

    public final boolean multiPath;
    public final boolean gpuAccel;
    public final boolean tcpNoDelay;

    public final boolean useQuic;

    public final int qualityLevel;
    public final boolean preferQuic;

    /**
     * Public and not final, so it can be written directly as well as through setLowLatency;
     * hardwareDecode below works the same way.
     */
    public boolean lowLatency;
    public final boolean dynamicRes;
    public final int bufferSize;
    public final boolean privacyMode;
    public boolean hardwareDecode;
    public final String codecName;
    public final String profile;
    public final String cipherName;

    public final boolean keepAliveFlag;
    public final boolean muted;
    public final int tier;

    public final boolean strictMode;

    public final boolean recordAudio;
    public final boolean debugMode;

    /**
     * The Builder does not carry this, so every freshly built or copied config starts with null
     * here until setQuicId is called.
     */
    public Integer quicId;
    // 1: QUIC enabled, 2: QUIC not supported
    private int quicFlag;
    private int priority;
    public final int timeout;

    public final String deviceName;
    public final String clientName;
    public final int clientVersion;
    /** Connect only through the relay (the service token is asked for relay candidates only). */
    public final boolean relayOnly;
    /** Ask the cloud for a service token even for a server without a hostname. */
    public final boolean useServiceToken;
    public final boolean rmmMode;
    /** 0 normal, 1 draw over, 3 draw over a black screen. */
    public final int drawMode;
    public final int reconnectCount;

    public final boolean isEncrypted() {
        return encrypted;
    }

    public final boolean isCompressed() {
        return compressed;
    }

    private final boolean isQuicNotSupported() {
        return 2 == this.quicFlag;
    }

    public final boolean isQuicEnabled() {
        return 1 == this.quicFlag;
    }

    public final void setHardwareDecode(boolean hardwareDecode) {
        this.hardwareDecode = hardwareDecode;
    }

    public final void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public final void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public final void setLowLatency(boolean lowLatency) {
        this.lowLatency = lowLatency;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setQuicId(Integer quicId) {
        this.quicId = quicId;
    }

    /**
     * A null argument means no change. Unless the flag is already 2, true writes 1 and false
     * writes 0. Example: with flag 0, updateQuic(true) gives 1; with flag 2, updateQuic(false)
     * logs a warning and the flag stays 2.
     */
    public void updateQuic(Boolean enableQuic) {
        if (enableQuic == null) {
            return;
        }

        if (this.isQuicNotSupported()) {
            this.log.warn("updateQuic skip, should not overwrite the flag of QUIC_FLAG_NOT_SUPPORT");
            return;
        }

        quicFlag = enableQuic ? 1 : 0;
    }

    /**
     * Takes any int, including 2, but once the flag is 2 every later call only logs. After build,
     * this is the only method that can set 2.
     */
    public SessionConfig setQuicFlag(int quicFlag) {
        if (this.isQuicNotSupported()) {
            this.log.warn("setQuic skip, should not overwrite the flag of QUIC_FLAG_NOT_SUPPORT");
            return this;
        }

        this.quicFlag = quicFlag;
        return this;
    }

    private SessionConfig(Builder builder) {
        encrypted = builder.encrypted;
        compressed = builder.compressed;
        qualityLevel = builder.qualityLevel;
        hardwareDecode = builder.hardwareDecode;
        lowLatency = builder.lowLatency;
        dynamicRes = builder.dynamicRes;
        bufferSize = builder.bufferSize;
        dualStream = builder.dualStream;
        multiPath = builder.multiPath;
        privacyMode = builder.privacyMode;
        bitrate = builder.bitrate;
        fps = builder.fps;
        codecName = builder.codecName;
        // Stored inverted: a Builder strictMode of false becomes true here and true becomes false.
        // copyFrom inverts it again, so copyOf(config).build() keeps the config's value.
        strictMode = !builder.strictMode;
        profile = builder.profile;
        keepAliveFlag = builder.keepAliveFlag;
        gpuAccel = builder.gpuAccel;
        muted = builder.muted;
        recordAudio = builder.recordAudio;
        debugMode = builder.debugMode;
        priority = builder.priority;
        timeout = builder.timeout;
        encryptAudio = builder.encryptAudio;
        preferQuic = builder.preferQuic;

        cipherName = builder.cipherName;
        tcpNoDelay = builder.tcpNoDelay;
        pinned = builder.pinned;
        tier = builder.tier;
        quicFlag = builder.quicFlag;
        useQuic = builder.useQuic;
        deviceName = builder.deviceName;
        clientName = builder.clientName;
        clientVersion = builder.clientVersion;
        relayOnly = builder.relayOnly;
        useServiceToken = builder.useServiceToken;
        rmmMode = builder.rmmMode;
        drawMode = builder.drawMode;
        reconnectCount = builder.reconnectCount;

    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // A shallow copy through Object.clone. Later setter calls on the copy do not touch the
        // original. Being protected, it can only be called from this package or from subclasses.
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        SessionConfig other = (SessionConfig) obj;

        // Only these fields count. debugMode, quicId, deviceName, clientName, clientVersion,
        // relayOnly, useServiceToken, rmmMode, drawMode and reconnectCount are ignored, so configs
        // that differ only there are equal. The exact classes are compared, so a subclass instance
        // never equals a plain SessionConfig.
        return this.encrypted == other.encrypted &&
                this.compressed == other.compressed &&
                this.qualityLevel == other.qualityLevel &&
                this.hardwareDecode == other.hardwareDecode &&
                this.lowLatency == other.lowLatency &&
                this.dynamicRes == other.dynamicRes &&
                this.bufferSize == other.bufferSize &&
                this.dualStream == other.dualStream &&
                this.multiPath == other.multiPath &&
                this.privacyMode == other.privacyMode &&
                this.bitrate == other.bitrate &&
                this.fps == other.fps &&
                this.strictMode == other.strictMode &&
                this.gpuAccel == other.gpuAccel &&
                this.keepAliveFlag == other.keepAliveFlag &&
                this.muted == other.muted &&
                this.recordAudio == other.recordAudio &&
                this.priority == other.priority &&
                this.timeout == other.timeout &&
                this.encryptAudio == other.encryptAudio &&
                this.preferQuic == other.preferQuic &&
                this.tcpNoDelay == other.tcpNoDelay &&
                this.pinned == other.pinned &&
                this.tier == other.tier &&
                this.quicFlag == other.quicFlag &&
                ObjectUtils.equals(this.codecName, other.codecName) &&
                ObjectUtils.equals(this.profile, other.profile) &&
                ObjectUtils.equals(this.cipherName, other.cipherName) &&
                ObjectUtils.equals(this.useQuic, other.useQuic);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares.
        return ObjectUtils.hash(this.encrypted,
                this.compressed,
                this.qualityLevel,
                this.hardwareDecode,
                this.lowLatency,
                this.dynamicRes,
                this.bufferSize,
                this.dualStream,
                this.multiPath,
                this.privacyMode,
                this.bitrate,
                this.fps,
                this.codecName,
                this.strictMode,
                this.profile,
                this.gpuAccel,
                this.keepAliveFlag,
                this.muted,
                this.recordAudio,
                this.priority,
                this.timeout,
                this.encryptAudio,
                this.preferQuic,
                this.cipherName,
                this.tcpNoDelay,
                this.pinned,
                this.quicFlag,
                this.tier,
                this.useQuic
        );
    }

    @Override
    public String toString() {
        // Object's default form; no setting appears in it.
        return super.toString();
    }

    /**
     * Defaults: compressed and useQuic start true, every other flag false, numbers 0 and strings
     * null. Several setter pairs write the same field, so for those pairs the later call wins.
     */
    public static class Builder {

        private int priority = 0;
        private int timeout = 0;
        private boolean encrypted;
        private boolean compressed = true;
        private int qualityLevel = 0;
        private boolean hardwareDecode;
        private boolean lowLatency;
        private int bufferSize = 0;
        private boolean dualStream = false;
        private boolean multiPath;
        private boolean privacyMode;
        private int bitrate;
        private int fps;
        private String codecName;
        /**
         * Public, so it can also be assigned directly; either way the built config gets the
         * opposite value.
         */
        public boolean strictMode = false;
        private boolean dynamicRes;
        private String profile;
        private boolean keepAliveFlag;
        private boolean encryptAudio;
        private boolean gpuAccel;
        private boolean muted;
        private boolean recordAudio;
        private boolean debugMode;
        private boolean preferQuic;
        private String cipherName;
        private boolean tcpNoDelay;
        private boolean pinned;
        private int tier = 0;
        private int quicFlag = 0;
        private boolean useQuic = true;
        private String deviceName;
        private String clientName;
        private int clientVersion;
        private boolean relayOnly;
        private boolean useServiceToken;
        private boolean rmmMode;
        private int drawMode;
        private int reconnectCount;

        /**
         * A null config yields a Builder with plain defaults. quicId and the logger are not
         * carried over.
         */
        public final static Builder copyOf(@Nullable SessionConfig sessionConfig) {
            Builder newBuilder = new Builder();
            newBuilder.copyFrom(sessionConfig);
            return newBuilder;
        }

        /**
         * Reads the config's private fields directly, which works because Builder is nested in
         * SessionConfig.
         */
        private Builder copyFrom(@Nullable SessionConfig config) {
            if (config == null) {
                return this;
            }

            this.encrypted = config.encrypted;
            this.compressed = config.compressed;
            this.qualityLevel = config.qualityLevel;
            this.hardwareDecode = config.hardwareDecode;
            this.lowLatency = config.lowLatency;
            this.dynamicRes = config.dynamicRes;
            this.bufferSize = config.bufferSize;
            this.dualStream = config.dualStream;
            this.multiPath = config.multiPath;
            this.privacyMode = config.privacyMode;
            this.bitrate = config.bitrate;
            this.fps = config.fps;
            this.codecName = config.codecName;
            // Inverted so that the constructor's inversion restores the original: a config true
            // becomes builder false, which rebuilds as true.
            this.strictMode = !config.strictMode;
            this.profile = config.profile;
            this.keepAliveFlag = config.keepAliveFlag;
            this.gpuAccel = config.gpuAccel;
            this.muted = config.muted;
            this.recordAudio = config.recordAudio;
            this.debugMode = config.debugMode;
            this.priority = config.priority;
            this.timeout = config.timeout;
            this.encryptAudio = config.encryptAudio;
            this.preferQuic = config.preferQuic;
            this.cipherName = config.cipherName;
            this.tcpNoDelay = config.tcpNoDelay;
            this.pinned = config.pinned;
            this.tier = config.tier;
            this.quicFlag = config.quicFlag;
            this.useQuic = config.useQuic;
            this.deviceName = config.deviceName;
            this.clientName = config.clientName;
            this.clientVersion = config.clientVersion;
            this.relayOnly = config.relayOnly;
            this.useServiceToken = config.useServiceToken;
            this.rmmMode = config.rmmMode;
            this.drawMode = config.drawMode;
            this.reconnectCount = config.reconnectCount;
            return this;
        }

        /** The session type (0 desktop, 2 chat, 3 file transfer) is kept as bufferSize. */
        public Builder setSessionType(int sessionType) {
            // Shares bufferSize with setBufferSize; whichever runs last decides the value.
            this.bufferSize = sessionType;
            return this;
        }

        /** The name this device shows to the remote side. */
        public Builder setDisplayName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }


        public Builder setClientVersion(int clientVersion) {
            this.clientVersion = clientVersion;
            return this;
        }



        public Builder setRmmMode(boolean rmmMode) {
            this.rmmMode = rmmMode;
            return this;
        }

        public Builder setDrawMode(int drawMode) {
            this.drawMode = drawMode;
            return this;
        }

        /** The video quality code is kept as qualityLevel. */
        public Builder setVideoQuality(int videoQuality) {
            // Shares qualityLevel with setQualityLevel; the later call wins.
            this.qualityLevel = videoQuality;
            return this;
        }

        /** The retry policy type (RetryPolicyFactory) is kept as bitrate. */
        public Builder setRetry(int retryType) {
            // Shares bitrate with setBitrate. For example, setBitrate(4000) followed by
            // setRetry(1) leaves bitrate at 1.
            this.bitrate = retryType;
            return this;
        }

        public Builder setReconnectCount(int reconnectCount) {
            this.reconnectCount = reconnectCount;
            return this;
        }

        public Builder setPreferQuic(boolean preferQuic) {
            this.preferQuic = preferQuic;
            return this;
        }

        /**
         * Each call makes a new SessionConfig from the Builder's current state, so one Builder can
         * produce several configs.
         */
        public final SessionConfig build() {
            return new SessionConfig(this);
        }

        public Builder setDualStream(boolean dualStream) {
            this.dualStream = dualStream;
            return this;
        }

        public Builder setMultiPath(boolean multiPath) {
            this.multiPath = multiPath;
            return this;
        }

        /**
         * Sets only the value the config starts with; after build, SessionConfig.setHardwareDecode
         * changes it.
         */
        public Builder setHardwareDecodeFlag(boolean hardwareDecode) {
            this.hardwareDecode = hardwareDecode;
            return this;
        }

        public Builder setCodecName(String codecName) {
            this.codecName = codecName;
            return this;
        }

        public Builder setEncryptedFlag(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        public Builder setProfile(String profile) {
            this.profile = profile;
            return this;
        }

        public Builder setLowLatencyFlag(boolean lowLatency) {
            this.lowLatency = lowLatency;
            return this;
        }

        public Builder setCompressedFlag(boolean compressed) {
            this.compressed = compressed;
            return this;
        }

        public Builder setQualityLevel(int qualityLevel) {
            this.qualityLevel = qualityLevel;
            return this;
        }

        public Builder setGpuAccel(boolean gpuAccel) {
            this.gpuAccel = gpuAccel;
            return this;
        }

        public Builder setUseQuic(boolean useQuic) {
            this.useQuic = useQuic;
            return this;
        }

        public Builder setKeepAlive(boolean keepAliveFlag) {
            this.keepAliveFlag = keepAliveFlag;
            return this;
        }

        public Builder setTcpNoDelay(boolean tcpNoDelay) {
            this.tcpNoDelay = tcpNoDelay;
            return this;
        }

        public Builder setRecordAudio(boolean recordAudio) {
            this.recordAudio = recordAudio;
            return this;
        }

        public Builder setCipherName(String cipherName) {
            this.cipherName = cipherName;
            return this;
        }

        public Builder setPriorityValue(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setPrivacyModeFlag(boolean privacyMode) {
            this.privacyMode = privacyMode;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        /**
         * Unlike SessionConfig.setQuicFlag, this has no guard, so it can overwrite a 2 copied in
         * by copyOf.
         */
        public Builder setQuicFlagValue(int quicFlag) {
            this.quicFlag = quicFlag;
            return this;
        }

        public Builder setTier(int tier) {
            this.tier = tier;
            return this;
        }

        /**
         * The value set here is inverted in the built config.
         */
        public Builder setStrictMode(boolean strictMode) {
            this.strictMode = strictMode;
            return this;
        }

        public Builder setDynamicRes(boolean dynamicRes) {
            this.dynamicRes = dynamicRes;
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

        public Builder setPinned(boolean pinned) {
            this.pinned = pinned;
            return this;
        }
    }
}
