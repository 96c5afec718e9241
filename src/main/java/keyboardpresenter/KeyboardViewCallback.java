package keyboardpresenter;

/**
 * What the keyboard keys can ask of the keyboards on screen.
 */
public interface KeyboardViewCallback {
    void refreshKeys();

    void switchToCustomized();

    void switchToSystem();

    void showSettings();
}
