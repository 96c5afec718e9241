package keyboardpresenter;

/**
 * Keyboard settings kept between sessions.
 */
public interface KeyboardSettings {
    /** The customized keyboard's height saved for an orientation; 0 when none is saved. */
    int getOrientationValue(int orientation);

    void saveOrientationValue(int value, int orientation);

    boolean isMapKeyEnabled();

    void setMapKeyEnabled(boolean enabled);

    boolean isAutoPopupEnabled();

    void setAutoPopupEnabled(boolean enabled);

    /** 1 keys, 2 unicode text. */
    int getKeyboardMode();

    void setKeyboardMode(int mode);
}
