/*
 * Declares the stored settings the toolbar reads and writes; ToolbarConfig wraps one instance and
 * forwards its cursor, mute, lock, knob, location, touch mode and widget calls here.
 */
package com.galsario.remote.session.toolbar;

import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.session.widgetview.WidgetPositionStore;

/**
 * Toolbar and session settings kept between sessions. The last three are answered by the session
 * itself, not by the stored settings.
 */
public interface ToolbarSettings {
    boolean isEnableOneFingerPan();

    void setEnableOneFingerPan(boolean enable);

    boolean isDefaultPinchDisabled();

    boolean isEnableRemotePinch();

    void setEnableRemotePinch(boolean enable);

    boolean isEnableRemoteStylus();

    void setEnableRemoteStylus(boolean enable);

    boolean isLockOrientation();

    void setLockOrientation(boolean lock);

    boolean isAudioMute();

    void setAudioMute(boolean mute);

    int getAudioQuality();

    void setAudioQuality(int value);

    int getVideoQuality(int def);

    void setVideoQuality(int value);

    int getFrameRate(int defaultRate);

    void setFrameRate(int value);

    boolean isToolbarLock();

    void setToolbarLock(boolean value);

    /**
     * ToolbarConfig.setAtTop stores its argument here unchanged, and isBottomAligned reads it back
     * when popups choose to open above the toolbar.
     */
    boolean isToolbarLocationBottom();

    void setToolbarLocationBottom(boolean value);

    boolean isMiniKnob();

    void setMiniKnob(boolean value);

    int getMiniKnobTransparency();

    void setMiniKnobTransparency(int value);

    /**
     * FlagToggleHolder reads this through config for its initial check, and writes it through
     * config.setFlag when a request or response carries a value.
     */
    boolean isRemoteCursor();

    void setRemoteCursor(boolean value);

    TouchMode getTouchMode();

    void setTouchMode(TouchMode mode);

    WidgetPositionStore getKeyboardWidget();

    /**
     * Its isEnabled value sets the initial check of the scroll bar menu item.
     */
    WidgetPositionStore getScrollbarWidget();

    WidgetPositionStore getMouseWidget();

    WidgetPositionStore getTrackpadWidget();

    boolean isDisplayModeSet();

    /**
     * 0 = both UDP and TCP, 1 = TCP only, 2 = UDP only, 3 = neither or no session.
     */
    int getConnectionType();

    boolean isKeyboardEnabled();
}
