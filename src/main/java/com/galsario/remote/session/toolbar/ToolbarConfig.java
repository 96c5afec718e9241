package com.galsario.remote.session.toolbar;

import androidx.annotation.NonNull;

import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.session.widgetview.WidgetPositionStore;

/**
 * What the toolbar and its popups read and change while a session runs. Stored settings go
 * through ToolbarSettings; the option checks and the volume live only as long as this object.
 */
public class ToolbarConfig {
    @NonNull
    private final ToolbarSettings settings;
    private boolean audioEnabled;
    private int volume = 100;
    private boolean firstOptionChecked;
    private boolean secondOptionChecked;
    /** CheckableModeHolder's code: 0 both, 1 left only, 2 right only, 3 none. */
    private int value = 3;

    private ToolbarConfig(@NonNull ToolbarSettings settings, boolean audioEnabled) {
        this.settings = settings;
        this.audioEnabled = audioEnabled;
    }

    /** A locked toolbar stays expanded. */
    public boolean isDisabled() {
        return settings.isToolbarLock();
    }

    /** Transparency of the collapsed knob, 0 to 100. */
    public int getOpacity() {
        return settings.getMiniKnobTransparency();
    }

    /** Whether the toolbar collapses to the small knob instead of the bare handle. */
    public boolean isPanelShown() {
        return settings.isMiniKnob();
    }

    /**
     * The toolbar calls this with true when it sits lower than the top edge, so popups then open
     * above it (isBottomAligned).
     */
    public void setAtTop(boolean atTop) {
        settings.setToolbarLocationBottom(atTop);
    }

    public boolean isBottomAligned() {
        return settings.isToolbarLocationBottom();
    }

    public TouchMode getTouchMode() {
        return settings.getTouchMode();
    }

    public boolean isOrientationLocked() {
        return settings.isLockOrientation();
    }

    /** The scroll bar widget; enabled while it is shown. */
    public WidgetPositionStore getScrollbarView() {
        return settings.getScrollbarWidget();
    }

    /** The arrow key widget; enabled while it is shown. */
    public WidgetPositionStore getToggleView() {
        return settings.getKeyboardWidget();
    }

    /** Whether the remote cursor is drawn. */
    public boolean getFlagValue() {
        return settings.isRemoteCursor();
    }

    public void setFlag(boolean value) {
        settings.setRemoteCursor(value);
    }

    public boolean isMuted() {
        return settings.isAudioMute();
    }

    public void setMuted(boolean muted) {
        settings.setAudioMute(muted);
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void setAudioEnabled(boolean enabled) {
        this.audioEnabled = enabled;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public boolean isFirstOptionChecked() {
        return firstOptionChecked;
    }

    public void setFirstOptionChecked(boolean checked) {
        this.firstOptionChecked = checked;
    }

    public boolean isSecondOptionChecked() {
        return secondOptionChecked;
    }

    public void setSecondOptionChecked(boolean checked) {
        this.secondOptionChecked = checked;
    }

    public int getValue() {
        return value;
    }

    public static class Builder {
        private final ToolbarSettings settings;
        private boolean audioEnabled;

        public Builder(@NonNull ToolbarSettings settings) {
            this.settings = settings;
        }

        public Builder setAudioEnabled(boolean audioEnabled) {
            this.audioEnabled = audioEnabled;
            return this;
        }

        public ToolbarConfig build() {
            return new ToolbarConfig(settings, audioEnabled);
        }
    }
}
