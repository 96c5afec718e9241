/*
 * Holds the toolbar state of one session: a Builder collects connection facts, and the private
 * constructor turns them into a Flags object and marks all four quad-state items enabled. The
 * getters then hand out the quad state, the triple state and the flags. Flags keeps the access
 * mode, encryption level, mute state, relay lock and annotation flag in a key-to-value map guarded
 * by its own monitor. Only changes made through that map reach observers, each notified with the
 * changed key. Touch mode, audio, clipboard and file options are plain fields, so observers never
 * hear about them and reading the getters is the only way to see a change.
 */
package com.galsario.remote.session.toolbar;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;

/**
 * The toolbar's permission states for one session, built from the connection and server type.
 * Quad state keys: 0 clipboard, 1 keyboard, 2 file transfer, 3 credentials.
 */
public class DefaultToolbarStates implements ToolbarStates {
    private final QuadIntState.QuadIntStateImpl quadState = new QuadIntState.QuadIntStateImpl();
    /**
     * Handed out as created; no code in this class sets a value in it.
     */
    private final TripleIntState.TripleIntStateImpl tripleState = new TripleIntState.TripleIntStateImpl();
    private final Flags flags;

    /**
     * Reached only through Builder.build, so every instance starts from a builder's values; unset
     * builder fields give mode 0, level 0, lock false, annotation false and a null touch mode.
     */
    private DefaultToolbarStates(Builder builder) {
        flags = new Flags(builder);
        // Every action item starts shown and enabled (17); the click handlers tell the user when
        // an action is not allowed.
        for (int i = 0; i < 4; i++) {
            quadState.setValue(i, 17);
        }
    }

    @Override
    public QuadIntState getQuadState() {
        return quadState;
    }

    @Override
    public TripleIntState getTripleState() {
        return tripleState;
    }

    @Override
    public ToolbarFlags getFlags() {
        return flags;
    }

    /**
     * Values by ToolbarFlags key. Observers get the key that changed.
     */
    private static class Flags extends Observable implements ToolbarFlags {
        /**
         * MODE_KEY, LEVEL_KEY, MUTE_KEY, LOCK_KEY and VIDEO_KEY are all filled in the constructor,
         * so the casting getters never unbox null; only MODE_KEY, MUTE_KEY and VIDEO_KEY change
         * later, and only through put.
         */
        private final Map<Integer, Object> values = new HashMap<>();
        private final boolean local;
        private final boolean host;
        /**
         * Boxed so that null can mean no touch mode yet, which is what isReady checks.
         */
        private Boolean touchMode;
        private boolean audioOn;
        /**
         * Defaults to 0, which makes both isClipboardEnabled and canEnableClipboard false until
         * setClipboardOption passes 1 or 2.
         */
        private int clipboardOption;
        /**
         * Any non-zero value counts as file transfer supported; the default 0 does not.
         */
        private int fileOption;

        Flags(Builder builder) {
            local = builder.local;
            host = builder.host;
            touchMode = builder.defaultTouch;
            values.put(MODE_KEY, builder.mode);
            // Stored as an int so getLevel can cast it; encrypted true gives 1, false gives 0.
            values.put(LEVEL_KEY, builder.encrypted ? 1 : 0);
            // Every session starts unmuted, whatever the builder holds.
            values.put(MUTE_KEY, false);
            values.put(LOCK_KEY, builder.relay);
            values.put(VIDEO_KEY, builder.annotationEnabled);
        }

        /**
         * Compares with Objects.equals first, so setting the same value (for example
         * setMuted(false) on a fresh instance) changes nothing and sends no notification.
         * setChanged runs under the lock together with the write, but notifyObservers runs after
         * put releases the monitor, so observer callbacks never run while put holds it.
         */
        private void put(int key, Object value) {
            synchronized (this) {
                if (Objects.equals(values.get(key), value)) {
                    return;
                }
                values.put(key, value);
                setChanged();
            }
            notifyObservers(key);
        }

        @Override
        public synchronized Object get(int key) {
            return values.get(key);
        }

        @Override
        public void setMode(int modeValue) {
            put(MODE_KEY, modeValue);
        }

        @Override
        public int getAccessMode() {
            return (Integer) get(MODE_KEY);
        }

        @Override
        public int getLevel() {
            return (Integer) get(LEVEL_KEY);
        }

        /** 1 for an encrypted connection, else 0. */
        @Override
        public int getLevelValue() {
            return getLevel();
        }

        @Override
        public boolean isHidden() {
            // Derived from VIDEO_KEY, so setVideoOn(false) makes this true, and the notification
            // observers receive carries VIDEO_KEY rather than a key of its own.
            return !isVideoOn();
        }

        /** Locked to the relay. */
        @Override
        public boolean isLocked() {
            return (Boolean) get(LOCK_KEY);
        }

        @Override
        public boolean isPinned() {
            return local;
        }

        @Override
        public boolean isFrozen() {
            return false;
        }

        @Override
        public boolean isTrial() {
            return false;
        }

        @Override
        public boolean isReady() {
            // False while the builder's default touch was null and no non-null value has been set
            // since; passing null to setTouchMode makes it false again.
            return touchMode != null;
        }

        @Override
        public boolean isMuted() {
            return (Boolean) get(MUTE_KEY);
        }

        @Override
        public void setMuted(boolean value) {
            put(MUTE_KEY, value);
        }

        @Override
        public boolean isAudioOn() {
            return audioOn;
        }

        @Override
        public void setAudioOn(boolean audioOn) {
            // Not kept in the map, so changing it sends no notification.
            this.audioOn = audioOn;
        }

        /** VIDEO_KEY holds whether annotation is available. */
        @Override
        public boolean isVideoOn() {
            return (Boolean) get(VIDEO_KEY);
        }

        @Override
        public void setVideoOn(boolean videoOn) {
            put(VIDEO_KEY, videoOn);
        }

        @Override
        public Observable getObservable() {
            return this;
        }

        @Override
        public void setTouchMode(Boolean touchMode) {
            this.touchMode = touchMode;
        }

        @Override
        public void setSoundOption(int option) {
            // Any non-zero option turns audio on; 0 turns it off.
            setAudioOn(option != 0);
        }

        @Override
        public void setClipboardOption(int option) {
            clipboardOption = option;
        }

        @Override
        public void setFileOption(int option) {
            fileOption = option;
        }

        @Override
        public boolean isAdmin() {
            return host;
        }

        /** A direct (local network) connection has no remote commands. */
        @Override
        public boolean hasPermission() {
            // isKeyboardAllowed reuses this, so a local connection also denies the keyboard.
            return !local;
        }

        @Override
        public boolean isFileTransferSupported() {
            return fileOption != 0;
        }

        @Override
        public boolean isKeyboardAllowed() {
            return hasPermission();
        }

        @Override
        public boolean isClipboardEnabled() {
            // Option 1 means on and 2 means it may be turned on; any other value makes both checks
            // false.
            return clipboardOption == 1;
        }

        @Override
        public boolean canEnableClipboard() {
            return clipboardOption == 2;
        }
    }

    public static class Builder {
        private boolean local;
        private boolean encrypted;
        private boolean relay;
        private boolean host;
        private boolean annotationEnabled;
        private int mode;
        private Boolean defaultTouch;

        public Builder setLocal(boolean local) {
            this.local = local;
            return this;
        }

        public Builder setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        public Builder setRelay(boolean relay) {
            this.relay = relay;
            return this;
        }

        public Builder setHost(boolean host) {
            this.host = host;
            return this;
        }

        public Builder setAnnotationEnabled(boolean annotationEnabled) {
            this.annotationEnabled = annotationEnabled;
            return this;
        }

        /** The server type, which is the access mode. */
        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        /** The touch mode stored before the server reports one; may be null. */
        public Builder setDefaultTouch(Boolean defaultTouch) {
            this.defaultTouch = defaultTouch;
            return this;
        }

        public DefaultToolbarStates build() {
            // The constructor copies the builder's fields once, so later setter calls on this
            // builder do not affect the built instance.
            return new DefaultToolbarStates(this);
        }
    }
}
