/*
 * Shows a popup of six key-combination rows and sends the chosen combination to the remote side as
 * key events. createView builds one KeyRow per KEYS entry from the matching binding views.
 * onViewAdded then subscribes to the shared state observable and each row's enable source, and
 * onViewRemoved undoes both registrations. Row visibility and enabling follow the states object,
 * which notifies with a row index, while an enable source can switch its row on or off on its own.
 * Keyboard type and layout are kept in fields and written into the popup text whenever they change
 * or the view is created.
 */
package com.galsario.remote.session.toolbar;

import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galsario.remote.session.input.InputEventHandler;
import com.galsario.remote.session.input.key.KeyInputEvent;

import databinding.SpecialKeysBinding;
import res.R;

import java.util.Observable;
import java.util.Observer;

/**
 * Popup of key combinations a phone keyboard lacks. A tap presses the keys in order on the remote
 * side and releases them in reverse order. Rows by index: 0 Ctrl+Alt+Del, 1 Windows, 2 Alt+Tab,
 * 3 Esc, 4 Print Screen, 5 Ctrl+Shift+Esc.
 */
public final class SpecialKeysItem extends ToolbarPopup {
    /**
     * Row i sends KEYS[i], and the same index selects view keyA to keyF, the enable source and the
     * state in states, so the order here must match those lists.
     */
    private static final int[][] KEYS = {
            {KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_FORWARD_DEL},
            {KeyEvent.KEYCODE_META_LEFT},
            {KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_TAB},
            {KeyEvent.KEYCODE_ESCAPE},
            {KeyEvent.KEYCODE_SYSRQ},
            {KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_ESCAPE},
    };

    private final ToolbarModel.IntStates states;
    private final InputEventHandler inputEventHandler;
    /**
     * Index-aligned with rows; a null entry means no source ever changes that row's enabled state.
     */
    private final ToolbarResources.ValueNotifier<Boolean>[] enableSources;
    private final KeyRow[] rows = new KeyRow[KEYS.length];
    private SpecialKeysBinding binding;
    /**
     * Kept even while no view exists, so createView can show values set earlier.
     */
    private int keyboardType;
    private int keyboardLayout;

    private final Observer stateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            // Notifications that arrive before createView, or without an index, are dropped. The
            // argument must be an Integer row index, and indexes outside 0 to 5 are ignored.
            if (binding == null || arg == null) {
                return;
            }
            final int index = (int) arg;
            if (index >= 0 && index < rows.length) {
                ToolbarStateUtils.applyState(rows[index].getView(), states.get(index));
            }
        }
    };

    /**
     * Needed because Java cannot create a generic array directly, so a raw ValueNotifier array is
     * assigned to the typed field.
     */
    @SuppressWarnings("unchecked")
    public SpecialKeysItem(ViewGroup container, View rootView, Handler handler, ToolbarItemListener callback,
                           ToolbarConfig config, ToolbarModel.IntStates states, InputEventHandler inputEventHandler,
                           ToolbarResources.ValueNotifier<Boolean> keyA, ToolbarResources.ValueNotifier<Boolean> keyB,
                           ToolbarResources.ValueNotifier<Boolean> keyC, ToolbarResources.ValueNotifier<Boolean> keyD,
                           ToolbarResources.ValueNotifier<Boolean> keyE, ToolbarResources.ValueNotifier<Boolean> keyF) {
        super(container, rootView, handler, callback, config);
        this.states = states;
        this.inputEventHandler = inputEventHandler;
        this.enableSources = new ToolbarResources.ValueNotifier[]{keyA, keyB, keyC, keyD, keyE, keyF};
    }

    /** The remote keyboard's type, shown in the popup. May be called from any thread. */
    public void setKeyboardType(int type) {
        // Posting moves both the field write and the text update onto the handler's thread.
        handler.post(() -> {
            keyboardType = type;
            showKeyboardInfo();
        });
    }

    /** The remote keyboard's layout, shown in the popup. May be called from any thread. */
    public void setKeyboardLayout(int layout) {
        handler.post(() -> {
            keyboardLayout = layout;
            showKeyboardInfo();
        });
    }

    private void showKeyboardInfo() {
        if (binding != null) {
            binding.keyboardInfo.setText(getContext().getString(R.string.special_keys_keyboard, keyboardType, keyboardLayout));
        }
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    protected View createView() {
        binding = SpecialKeysBinding.inflate(LayoutInflater.from(getContext()));
        TextView[] views = {binding.keyA, binding.keyB, binding.keyC, binding.keyD, binding.keyE, binding.keyF};
        for (int i = 0; i < rows.length; i++) {
            // views holds six entries, matching KEYS, so index i lines up across all three arrays.
            rows[i] = new KeyRow(views[i], KEYS[i]);
        }
        showKeyboardInfo();
        return binding.getRoot();
    }

    @Override
    protected void onViewAdded() {
        super.onViewAdded();
        // Registered only while the view is attached; onViewRemoved removes the same observer and
        // callbacks, so a view that is gone receives no updates.
        states.getObservable().addObserver(stateObserver);
        for (int i = 0; i < rows.length; i++) {
            if (enableSources[i] != null) {
                enableSources[i].addCallback(rows[i]);
            }
        }
    }

    @Override
    protected void onViewRemoved() {
        super.onViewRemoved();
        states.getObservable().deleteObserver(stateObserver);
        for (int i = 0; i < rows.length; i++) {
            if (enableSources[i] != null) {
                enableSources[i].removeCallback(rows[i]);
            }
        }
    }

    /**
     * Actions 0 and 1 match KeyEvent.ACTION_DOWN and ACTION_UP; the time comes from
     * SystemClock.uptimeMillis, the clock Android key events use.
     */
    private void sendKey(int action, int keyCode) {
        KeyInputEvent event = new KeyInputEvent();
        event.action = action;
        event.keyCode = keyCode;
        event.eventTime = SystemClock.uptimeMillis();
        inputEventHandler.onKeyEvent(event);
    }

    private class KeyRow extends ToolbarItemHolder implements ToolbarResources.ValueCallback<Boolean> {
        private final int[] keys;

        KeyRow(View view, int[] keys) {
            super(view);
            this.keys = keys;
        }

        @Override
        public void onValue(@NonNull Boolean enabled) {
            // The source may call from another thread, so the view change is posted to the
            // handler.
            handler.post(() -> view.setEnabled(enabled));
        }

        @Override
        public void onClick(View v) {
            logger.trace("");
            if (inputEventHandler != null) {
                // For Alt+Tab this sends Alt down, Tab down, Tab up, Alt up, so the modifier stays
                // held until the last key is released.
                for (int key : keys) {
                    sendKey(0, key);
                }
                for (int i = keys.length - 1; i >= 0; i--) {
                    sendKey(1, keys[i]);
                }
            }
            // Runs even when there is no input handler, so a tap always closes the popup.
            dismiss();
        }
    }
}
