/*
 * Holds the options and runtime flags of one remote session. Options are fixed when
 * SessionStateBuilder builds the object; runtime flags change only through package-private setters
 * that return true when the value really changed, so callers in this package can notify only on
 * real changes. notifyListener replays the whole current state to one listener in a fixed order.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectUtils;

import java.io.Serializable;
import java.util.BitSet;

public class SessionState implements Serializable {

    /**
     * Quality and the runtime booleans start at 0 and false, and sessionId starts null, until
     * their setters run.
     */
    private int quality;

    private boolean enabled;
    private boolean started;
    private boolean audio;
    private boolean video;
    private final boolean readOnly;
    private final boolean fullScreen;
    private boolean secure;
    private boolean recording;
    private Long sessionId;

    /**
     * Null when the builder was given no features; notifyListener then skips onFeatures.
     */
    @Nullable
    public final BitSet features;
    public final boolean debug;
    /**
     * The user connected with audio muted.
     */
    public final boolean audioDisabled;
    private final boolean highPerformance;
    private final boolean compatible;

    /**
     * Each setter follows this pattern, for example setEnabled(true) while already enabled returns
     * false and changes nothing.
     */
    boolean setEnabled(boolean enabled) {
        boolean ret = false;
        if (this.enabled != enabled) {
            this.enabled = enabled;
            ret = true;
        }
        return ret;
    }

    public int getQuality() {
        return quality;
    }

    boolean setQuality(int quality) {
        boolean ret = false;
        if (this.quality != quality) {
            this.quality = quality;
            ret = true;
        }
        return ret;
    }

    /**
     * A null listener is ignored; onStarted is sent only while started is true and has no stopped
     * counterpart, so a listener learns nothing of started being false.
     */
    public void notifyListener(SessionStateListener listener) {
        if (listener == null) return;

        listener.onSessionId(sessionId);
        listener.onAudio(audio);
        listener.onVideo(video);
        listener.onSecure(secure);
        listener.onRecording(recording);
        if (started) {
            listener.onStarted();
        }

        listener.onQuality(quality);
        listener.onEnabled(enabled);
        if (features != null) {
            listener.onFeatures(features);
        }
    }

    public interface SessionStateListener {
        void onStarted();

        void onEnabled(boolean state);

        void onQuality(int quality);

        void onVideo(boolean state);

        void onAudio(boolean state);

        void onSecure(boolean state);

        void onRecording(boolean state);

        void onSessionId(Long sessionId);

        void onFeatures(@NonNull BitSet featureBits);
    }

    boolean setStarted(boolean started) {
        boolean ret = false;
        if (this.started != started) {
            this.started = started;
            ret = true;
        }
        return ret;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isVideo() {
        return video;
    }

    /**
     * An RMM-managed session (set from the RMM link category).
     */
    public boolean isManaged() {
        // Backed by the fullScreen option from SessionStateBuilder.setFullScreen; no other field
        // holds this flag.
        return fullScreen;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isRecording() {
        return recording;
    }

    public Long getSessionId() {
        return sessionId;
    }

    boolean setSessionId(Long sessionId) {
        boolean ret = false;
        // Compared through ObjectUtils.isEqual rather than with !=, which on Long would compare
        // references.
        if (!ObjectUtils.isEqual(this.sessionId, sessionId)) {
            this.sessionId = sessionId;
            ret = true;
        }
        return ret;
    }

    boolean setAudio(boolean audio) {
        boolean ret = false;
        if (this.audio != audio) {
            this.audio = audio;
            ret = true;
        }
        return ret;
    }

    boolean setVideo(boolean video) {
        boolean ret = false;
        if (this.video != video) {
            this.video = video;
            ret = true;
        }
        return ret;
    }

    boolean setSecure(boolean secure) {
        boolean ret = false;
        if (this.secure != secure) {
            this.secure = secure;
            ret = true;
        }
        return ret;
    }

    boolean setRecording(boolean recording) {
        boolean ret = false;
        if (this.recording != recording) {
            this.recording = recording;
            ret = true;
        }
        return ret;
    }



    /**
     * Only builder options are copied; features is the builder's BitSet itself, so later changes
     * to that BitSet show in every state built from it.
     */
    private SessionState(SessionStateBuilder builder) {
        readOnly = builder.readOnly;
        fullScreen = builder.fullScreen;
        features = builder.features;
        debug = builder.debug;
        audioDisabled = builder.audioDisabled;
        highPerformance = builder.highPerformance;
        compatible = builder.compatible;
    }

    /**
     * The server runs the performance pack.
     */
    public boolean isHighPerformance() {
        return highPerformance;
    }

    /**
     * The remote side takes unicode key input.
     */
    public boolean isCompatible() {
        return compatible;
    }

    /**
     * All options default to false and features to null; each build makes a new SessionState from
     * the builder's current values.
     */
    public static class SessionStateBuilder {
        private boolean readOnly;
        private boolean fullScreen;
        private BitSet features;
        private boolean debug;
        private boolean audioDisabled;
        private boolean highPerformance;
        private boolean compatible;

        public SessionStateBuilder() {
        }

        public SessionStateBuilder setAudioDisabled(boolean audioDisabled) {
            this.audioDisabled = audioDisabled;
            return this;
        }

        public SessionStateBuilder setHighPerformance(boolean highPerformance) {
            this.highPerformance = highPerformance;
            return this;
        }

        public SessionStateBuilder setCompatible(boolean compatible) {
            this.compatible = compatible;
            return this;
        }

        public SessionState build() {
            return new SessionState(this);
        }

        public SessionStateBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public SessionStateBuilder setFeatures(BitSet features) {
            this.features = features;
            return this;
        }

        public SessionStateBuilder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public SessionStateBuilder setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
            return this;
        }
    }
}
