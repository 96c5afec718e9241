/*
 * Stores toolbar and session settings as individual SharedPreferences entries, each getter reading
 * its key with a fixed or caller-given default. Each setter writes one key through edit().apply(),
 * whose change is visible to the next get at once even though the disk write is asynchronous. The
 * four widget position stores are created once in the constructor around the same
 * SharedPreferences object and handed out unchanged. getTouchMode also moves an old string-valued
 * touch mode entry to the int entry the first time it reads.
 */
package com.galsario.remote.session.toolbar;

import android.content.SharedPreferences;

import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.session.widgetview.WidgetPositionStore;
import com.galsario.remote.session.widgetview.mouse.MouseWidget;
import com.galsario.remote.session.widgetview.mouse.TrackpadWidget;
import com.galsario.remote.session.widgetview.scrollbar.ScrollbarWidget;

import keyboard.KeyboardWidget;

/**
 * Implementation of {@link ToolbarSettings} which stores toolbar and session settings in
 * {@link SharedPreferences}.
 */
public abstract class ToolbarPreferences implements ToolbarSettings {

    /**
     * These key strings are what is persisted on the device; renaming one makes its stored value
     * unreachable, and the getter falls back to its default.
     */
    private final static String toolbarLockKey = "TOOLBAR_LOCK";
    private final static String miniKnobKey = "TOOLBAR_MINI_KNOB";
    private final static String miniKnobTransparencyKey = "TOOLBAR_MINI_KNOB_TRANSPARENCY";
    private final static String toolbarLocationBottomKey = "TOOLBAR_LOCATION_BOTTOM";
    private final static String frameRateKey = "SP_KEY_FRAME_RATE";
    private final static String remoteCursorKey = "SP_KEY_TOOLBAR_REMOTE_CURSOR";
    private final static String enableRemotePinchKey = "SP_KEY_ENABLE_REMOTE_PINCH";
    private final static String enableOneFingerPanKey = "SP_KEY_ENABLE_ONE_FINGER_PAN";
    /**
     * Old key holding a string; touchModeKey holds the TouchMode ordinal that replaces it.
     */
    private final static String savedTouchModeKey = "SAVED_TOUCH_MODE";
    private final static String touchModeKey = "SP_KEY_TOUCH_MODE";
    private final static String lockOrientationKey = "SP_KEY_LOCK_ORIENTATION";
    private final static String enableRemoteStylusKey = "SP_KEY_ENABLE_REMOTE_STYLUS";
    private final static String audioQualityKey = "SP_KEY_AUDIO_QUALITY";
    private final static String videoQualityKey = "SP_KEY_VIDEO_QUALITY";
    private final static String audioMuteKey = "SP_KEY_AUDIO_MUTE";

    private final SharedPreferences prefs;

    private final WidgetPositionStore keyboardWidget;
    private final WidgetPositionStore scrollbarWidget;
    private final WidgetPositionStore mouseWidget;
    private final WidgetPositionStore trackpadWidget;

    /**
     * The widgets are built eagerly and all share this preferences instance, so their positions
     * live in the same store as the toolbar settings.
     */
    public ToolbarPreferences(SharedPreferences preferences) {
        this.prefs = preferences;

        // Initialize toolbar widgets
        this.keyboardWidget = new KeyboardWidget(prefs);
        this.scrollbarWidget = new ScrollbarWidget(prefs);
        this.mouseWidget = new MouseWidget(prefs);
        this.trackpadWidget = new TrackpadWidget(prefs);
    }

    @Override
    public boolean isEnableOneFingerPan() {
        // One-finger panning is on until explicitly switched off.
        return prefs.getBoolean(enableOneFingerPanKey, true);
    }

    @Override
    public boolean isDefaultPinchDisabled() {
        // Ignores storage and always returns false.
        return false;
    }

    @Override
    public boolean isLockOrientation() {
        return prefs.getBoolean(lockOrientationKey, false);
    }

    @Override
    public final void setEnableRemoteStylus(boolean enable) {
        prefs.edit().putBoolean(enableRemoteStylusKey, enable).apply();
    }

    @Override
    public final boolean isEnableRemoteStylus() {
        return prefs.getBoolean(enableRemoteStylusKey, false);
    }

    @Override
    public void setEnableRemotePinch(boolean enable) {
        prefs.edit().putBoolean(enableRemotePinchKey, enable).apply();
    }

    @Override
    public WidgetPositionStore getMouseWidget() {
        return mouseWidget;
    }

    @Override
    public void setEnableOneFingerPan(boolean enable) {
        prefs.edit().putBoolean(enableOneFingerPanKey, enable).apply();
    }

    @Override
    public int getMiniKnobTransparency() {
        // 0 when nothing has been stored.
        return prefs.getInt(miniKnobTransparencyKey, 0);
    }

    @Override
    public void setLockOrientation(boolean lock) {
        prefs.edit().putBoolean(lockOrientationKey, lock).apply();
    }

    @Override
    public void setAudioMute(boolean mute) {
        prefs.edit().putBoolean(audioMuteKey, mute).apply();
    }

    @Override
    public int getFrameRate(int defaultRate) {
        // The caller decides the fallback because no frame rate default is fixed here.
        return prefs.getInt(frameRateKey, defaultRate);
    }

    @Override
    public void setToolbarLock(boolean value) {
        prefs.edit().putBoolean(toolbarLockKey, value).apply();
    }

    @Override
    public void setRemoteCursor(boolean value) {
        prefs.edit().putBoolean(remoteCursorKey, value).apply();
    }

    @Override
    public boolean isToolbarLocationBottom() {
        // The toolbar sits at the bottom unless set otherwise.
        return prefs.getBoolean(toolbarLocationBottomKey, true);
    }

    @Override
    public void setTouchMode(TouchMode mode) {
        // A null mode leaves the stored mode unchanged instead of failing on ordinal().
        if (mode == null) {
            // Invalid / null
            return;
        }

        // Stored by ordinal, so reordering the TouchMode constants changes which mode an existing
        // stored value selects.
        prefs.edit().putInt(touchModeKey, mode.ordinal()).apply();
    }

    @Override
    public WidgetPositionStore getScrollbarWidget() {
        return scrollbarWidget;
    }

    @Override
    public TouchMode getTouchMode() {
        // Migrate the legacy string-based touch mode to the ordinal-based key
        if (prefs.contains(savedTouchModeKey)) {
            // The key is known to exist here, so the "TOUCH_MODE" fallback only matters if the
            // entry disappears between the two calls.
            String oldTouchModeValue = prefs.getString(savedTouchModeKey, "TOUCH_MODE");
            TouchMode newTouchModeValue = null;

            // Only two old strings are mapped; any other string leaves newTouchModeValue null, and
            // no new entry is written for it.
            switch (oldTouchModeValue) {
                case "TOUCH_MODE":
                    newTouchModeValue = TouchMode.GESTURE_MODE;
                    break;

                case "MOUSE_MODE":
                    newTouchModeValue = TouchMode.TRACKPAD_MODE;
                    break;
            }

            // Remove old touch mode preference key
            prefs.edit().remove(savedTouchModeKey).apply();

            if (newTouchModeValue != null) {
                // Write in new touch mode preference value
                prefs.edit().putInt(touchModeKey, newTouchModeValue.ordinal()).apply();
            }
        }

        // Worked case: an old "MOUSE_MODE" entry becomes the TRACKPAD_MODE ordinal, and that int
        // is converted back here. With no int stored, 0 is passed to TouchMode.get.
        return TouchMode.get(prefs.getInt(touchModeKey, 0));
    }

    @Override
    public void setMiniKnob(boolean value) {
        prefs.edit().putBoolean(miniKnobKey, value).apply();
    }

    @Override
    public WidgetPositionStore getKeyboardWidget() {
        return keyboardWidget;
    }

    @Override
    public void setVideoQuality(int value) {
        prefs.edit().putInt(videoQualityKey, value).apply();
    }

    @Override
    public int getVideoQuality(int def) {
        return prefs.getInt(videoQualityKey, def);
    }

    @Override
    public boolean isEnableRemotePinch() {
        // Remote pinch starts off, unlike one-finger pan, which starts on.
        return prefs.getBoolean(enableRemotePinchKey, false);
    }

    @Override
    public boolean isMiniKnob() {
        return prefs.getBoolean(miniKnobKey, false);
    }

    @Override
    public WidgetPositionStore getTrackpadWidget() {
        return trackpadWidget;
    }

    @Override
    public int getAudioQuality() {
        // Audio quality defaults to 1 when never set.
        return prefs.getInt(audioQualityKey, 1);
    }

    @Override
    public void setAudioQuality(int value) {
        prefs.edit().putInt(audioQualityKey, value).apply();
    }

    @Override
    public void setMiniKnobTransparency(int value) {
        prefs.edit().putInt(miniKnobTransparencyKey, value).apply();
    }

    @Override
    public void setFrameRate(int value) {
        prefs.edit().putInt(frameRateKey, value).apply();
    }

    @Override
    public boolean isToolbarLock() {
        return prefs.getBoolean(toolbarLockKey, false);
    }

    @Override
    public void setToolbarLocationBottom(boolean value) {
        prefs.edit().putBoolean(toolbarLocationBottomKey, value).apply();
    }

    @Override
    public boolean isRemoteCursor() {
        // The remote cursor is shown by default.
        return prefs.getBoolean(remoteCursorKey, true);
    }

    @Override
    public boolean isAudioMute() {
        return prefs.getBoolean(audioMuteKey, false);
    }
}
