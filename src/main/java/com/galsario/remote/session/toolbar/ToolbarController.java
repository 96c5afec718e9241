package com.galsario.remote.session.toolbar;

/**
 * Listeners between the toolbar and the session screen.
 */
public interface ToolbarController {

    /**
     * Told after a keyboard setting was changed in the keyboard settings popup.
     */
    interface SettingsListener {
        void onKeyboardSettingsChanged();
    }
}
