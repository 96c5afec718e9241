/*
 * Builds the trackpad settings popup and keeps it in step with the stored trackpad settings.
 * createView inflates and binds the layout, fills each slider and the mouse-panel check from
 * TrackpadSettings, and routes user changes back to it. Sliders go through one shared listener
 * that reads the setting from the slider's tag, and the check goes through MousePanelHolder. While
 * the popup view is added, an observer on the shared integer states redraws the mouse panel when
 * notified for key 0.
 */
package com.galsario.remote.session.toolbar;

import binding.TrackpadSettingsBinding;
import app.resource.AppResources;

import com.galsario.remote.session.trackpad.TrackpadSettings;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.SeekBar;

import java.util.Observable;
import java.util.Observer;

public class TrackpadSettingsItem extends ToolbarPopup {
    private final TrackpadSettings trackpadSettings;
    private final ToolbarModel.IntStates states;
    /**
     * Set in createView; it is null before then, which the state observer checks.
     */
    private TrackpadSettingsBinding binding;
    private final View.OnClickListener clickListener;
    /**
     * One listener serves all three sliders; the Setting stored as each slider's tag tells it
     * which value to write. It ignores fromUser, so programmatic progress changes are written too.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            trackpadSettings.setValue((TrackpadSettings.Setting) seekBar.getTag(), progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private final Observer stateObserver = new Observer() {
        @Override
        @SuppressLint("SwitchIntDef")
        public void update(Observable o, Object index) {
            if (binding == null) {
                // view is not created yet
                return;
            }
            if (index != null) {
                final int idx = (int) index;
                // Only key 0 is handled, and its value is applied to the mouse panel; other keys
                // are ignored.
                switch (idx) {
                    case 0:
                        final int value = states.get(idx);
                        ToolbarStateUtils.applyState(binding.mousePanel,
                                value);
                        break;
                }
            }

        }

    };

    public TrackpadSettingsItem(ViewGroup viewContainer, View anchor,
                                Handler handler, ToolbarItem.ToolbarItemListener listener,
                                TrackpadSettings trackpadSettings,
                                ToolbarConfig options,
                                ToolbarModel.IntStates states,
                                View.OnClickListener clickListener) {
        super(viewContainer, anchor, handler, listener, options);
        this.trackpadSettings = trackpadSettings;
        this.states = states;
        this.clickListener = clickListener;
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    protected View createView() {
        final View view = LayoutInflater.from(getContext()).inflate(AppResources.IdIds.trackpadSettings, null);
        binding = TrackpadSettingsBinding.bind(view);

        // The button's click goes to the listener supplied by the caller.
        binding.button.setOnClickListener(clickListener);

        new MousePanelHolder(binding.mousePanel);

        binding.sensitivitySeekBar.setTag(TrackpadSettings.Setting.SENSITIVITY);
        // The listener is attached before setProgress, so the initial progress may fire
        // onProgressChanged and write the same stored value back.
        binding.sensitivitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        binding.sensitivitySeekBar.setProgress(trackpadSettings.getValue(TrackpadSettings.Setting.SENSITIVITY));
        new SensitivityHolder(binding.sensitivitySeekBar);

        binding.accelerationSeekBar.setTag(TrackpadSettings.Setting.ACCELERATION);
        binding.accelerationSeekBar.setOnSeekBarChangeListener(seekBarListener);
        binding.accelerationSeekBar.setProgress(trackpadSettings.getValue(TrackpadSettings.Setting.ACCELERATION));
        new AccelerationHolder(binding.accelerationSeekBar);

        binding.transparencySeekBar.setTag(TrackpadSettings.Setting.TRANSPARENCY);
        binding.transparencySeekBar.setOnSeekBarChangeListener(seekBarListener);
        binding.transparencySeekBar.setProgress(trackpadSettings.getValue(TrackpadSettings.Setting.TRANSPARENCY));
        new TransparencyHolder(binding.transparencySeekBar);
        return binding.getRoot();
    }


    @Override
    protected void onViewAdded() {
        super.onViewAdded();
        // Observing only while the view is added keeps updates off a popup that isn't showing;
        // onViewRemoved undoes it.
        states.getObservable().addObserver(stateObserver);
    }

    @Override
    protected void onViewRemoved() {
        super.onViewRemoved();
        states.getObservable().deleteObserver(stateObserver);
    }


    /**
     * Non-static because it reads and writes the outer trackpadSettings. The check is on exactly
     * when MOUSEPANEL equals 1; any other stored value shows it unchecked.
     */
    private class MousePanelHolder extends ToolbarItemHolder {

        public MousePanelHolder(View rootView) {
            super(rootView);

            ((CheckedTextView) rootView).setChecked((Boolean) getValue());
        }

        @Override
        public Object getValue() {
            return 1 == trackpadSettings.getValue(TrackpadSettings.Setting.MOUSEPANEL);
        }


        @Override
        public void onClick(View v) {
            CheckedTextView textView = (CheckedTextView) v;
            textView.setChecked(!textView.isChecked());
            // Toggles the view first, then stores its new state as 1 or 0, so the view and the
            // setting agree after each tap.
            trackpadSettings.setValue(TrackpadSettings.Setting.MOUSEPANEL, textView.isChecked() ? 1 : 0);
        }
    }


    /**
     * Slider holder whose taps are only logged; value changes arrive through seekBarListener
     * instead.
     */
    private static class SensitivityHolder extends ToolbarItemHolder {

        public SensitivityHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void onClick(View v) {
            logger.trace("");
        }
    }

    private static class AccelerationHolder extends ToolbarItemHolder {

        public AccelerationHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void onClick(View v) {
            logger.trace("");
        }
    }

    private static class TransparencyHolder extends ToolbarItemHolder {

        public TransparencyHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void onClick(View v) {
            logger.trace("");
        }
    }
}
