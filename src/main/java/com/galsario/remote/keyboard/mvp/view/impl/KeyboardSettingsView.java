/*
 * Builds a popup of three toggles over the keyboards and writes each change into KeyboardSettings,
 * then tells the settings listener. The unicode toggle also picks the input mode, 2 when on and 1
 * when off, and posts it to the handler before the listener hears of it. Like the keyboard panels,
 * the popup sits above the anchor's bottom by the sum of its offset slots other than 0, and
 * setOffset moves it while it is shown.
 */
package com.galsario.remote.keyboard.mvp.view.impl;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;

import com.galsario.remote.keyboard.KeyboardOptions;
import com.galsario.remote.session.toolbar.ToolbarController;

import keyboardpresenter.KeyboardSettings;
import keyboardres.R;

/**
 * Popup of keyboard settings above the keyboards: pop the keyboard up on its own, map keys, and
 * unicode text input (only when the remote side supports it). A changed input mode is posted to
 * the handler as message 117 with the mode in arg1.
 */
public class KeyboardSettingsView {
    private final KeyboardSettings settings;
    private final Handler handler;
    private final ToolbarController.SettingsListener settingsListener;
    private final PopupWindow popup;
    /**
     * Slot to height; all slots but 0 are summed into the popup's distance from the bottom.
     */
    private final SparseIntArray offsets = new SparseIntArray();

    public KeyboardSettingsView(Context context, KeyboardSettings settings, ViewGroup anchorView, Handler handler,
                                ToolbarController.SettingsListener settingsListener, int serverType,
                                KeyboardOptions keyboardOptions) {
        this.settings = settings;
        this.handler = handler;
        this.settingsListener = settingsListener;
        // Inflated against the anchor without attaching, so the root's layout attributes are read.
        View view = LayoutInflater.from(context).inflate(R.layout.keyboard_settings, anchorView, false);
        CheckedTextView autoPopup = view.findViewById(R.id.keyboard_auto_popup);
        CheckedTextView mapKey = view.findViewById(R.id.keyboard_map_key);
        CheckedTextView unicode = view.findViewById(R.id.keyboard_unicode);
        autoPopup.setChecked(settings.isAutoPopupEnabled());
        mapKey.setChecked(settings.isMapKeyEnabled());
        // Checked only for mode 2; the state is set even when the toggle is hidden.
        unicode.setChecked(settings.getKeyboardMode() == 2);
        // A null options object hides the toggle, as does a remote side without unicode input.
        unicode.setVisibility(keyboardOptions != null && keyboardOptions.isUnicodeSupported() ? View.VISIBLE : View.GONE);
        autoPopup.setOnClickListener(v -> {
            // Toggled first, so isChecked already gives the new state written to the settings.
            autoPopup.toggle();
            settings.setAutoPopupEnabled(autoPopup.isChecked());
            changed();
        });
        mapKey.setOnClickListener(v -> {
            mapKey.toggle();
            settings.setMapKeyEnabled(mapKey.isChecked());
            changed();
        });
        unicode.setOnClickListener(v -> {
            unicode.toggle();
            int mode = unicode.isChecked() ? 2 : 1;
            settings.setKeyboardMode(mode);
            // Without a handler the mode is only stored in the settings, and no message goes out.
            if (this.handler != null) {
                this.handler.obtainMessage(117, mode, 0).sendToTarget();
            }
            changed();
        });
        // Focusable, so it takes touches and the back key; with outside touches enabled, a touch
        // outside dismisses it.
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0xF037474F));
        popup.setOutsideTouchable(true);
    }

    private void changed() {
        if (settingsListener != null) {
            settingsListener.onKeyboardSettingsChanged();
        }
    }

    /** Every slot but 0, as in the keyboard panels. */
    private int bottomOffset() {
        int sum = 0;
        for (int i = 0; i < offsets.size(); i++) {
            if (offsets.keyAt(i) != 0) {
                sum += offsets.valueAt(i);
            }
        }
        // Example: slots 0→96 and 3→150 give 150, since slot 0 is skipped.
        return sum;
    }

    public void show(ViewGroup anchorView) {
        // An open popup is left where it is; only setOffset moves it.
        if (!popup.isShowing()) {
            // With Gravity.BOTTOM the y value is the distance up from the window's bottom edge.
            popup.showAtLocation(anchorView, Gravity.BOTTOM, 0, bottomOffset());
        }
    }

    public void dismiss(ViewGroup anchorView) {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    public void setOffset(int slot, int value) {
        if (offsets.get(slot) != value) {
            offsets.put(slot, value);
            if (popup.isShowing()) {
                // Width and height -1 keep the popup's current size; a closed popup picks up the
                // new offset on its next show.
                popup.update(0, bottomOffset(), -1, -1);
            }
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        // Called for every dismissal, including a touch outside the popup.
        popup.setOnDismissListener(listener);
    }
}
