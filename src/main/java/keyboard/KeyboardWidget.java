package keyboard;

import android.content.SharedPreferences;

import com.galsario.remote.session.widgetview.PreferencePositionStore;

/**
 * The arrow key widget's position and visibility.
 */
public class KeyboardWidget extends PreferencePositionStore {
    public KeyboardWidget(SharedPreferences prefs) {
        super(prefs, "KEYBOARD_WIDGET", false);
    }
}
