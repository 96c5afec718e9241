/*
 * Builds the audio popup from its view binding and keeps its controls in step with the shared
 * toolbar config. Two check holders read the mute and audio flags from config, write them back on
 * click and send a handler message, while the seek bar writes each progress change to config as
 * the volume. While the view is added, an observer applies domain 0 state to the mute check, so
 * createView must run first to set the binding.
 */
package com.galsario.remote.session.toolbar;

import databinding.AudioToolbarBinding;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import java.util.Observable;
import java.util.Observer;

/**
 * The audio toolbar panel
 */
public class AudioToolbar extends ToolbarPopup {
    private final View.OnClickListener clickListener;
    private AudioToolbarBinding binding;
    private final ToolbarModel.IntStates callbacks;

    /**
     * Every progress change is written to config, whether or not it came from the user.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            config.setVolume(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final Observer volumeObserver = new Observer() {
        @SuppressLint("SwitchIntDef")
        @Override
        public void update(Observable o, Object arg) {
            // A notification without a domain carries nothing to apply, and the cast below would
            // fail on it.
            if (arg == null) {
                return;
            }

            final int domain = (int) arg;
            final int state = callbacks.get(domain);
            // Only domain 0 maps to a control. For example, state 16 shows the mute check but
            // disables it and makes it unclickable, while 17 makes it usable again.
            switch (domain) {
                case 0: {
                    ToolbarStateUtils.applyState(binding.checkMute, state);
                    break;
                }
            }
        }
    };

    public AudioToolbar(@NonNull ViewGroup parent, View anchorView, Handler handler, ToolbarItem.ToolbarItemListener itemListener, @NonNull ToolbarConfig config, ToolbarModel.IntStates callbacks, View.OnClickListener clickListener) {
        super(parent, anchorView, handler, itemListener, config);
        this.clickListener = clickListener;
        this.callbacks = callbacks;
    }

    /**
     * Muting disables the audio switch, seek bar and indicator together. Unmuting re-enables the
     * switch, while the seek bar and indicator follow its checked state, so with audio off they
     * stay disabled.
     */
    private void updateControls(boolean muteOn) {
        if (muteOn) {
            binding.seekVolume.setEnabled(false);
            binding.volumeIndicator.setEnabled(false);
            binding.checkAudio.setEnabled(false);
        } else {
            binding.checkAudio.setEnabled(true);
            binding.seekVolume.setEnabled(binding.checkAudio.isChecked());
            binding.volumeIndicator.setEnabled(binding.checkAudio.isChecked());
        }
    }

    private void setControlsEnabled(boolean isEnabled) {
        binding.seekVolume.setEnabled(isEnabled);
        binding.volumeIndicator.setEnabled(isEnabled);
    }

    private class AudioMuteHolder extends ToolbarItemHolder {
        public AudioMuteHolder(View view) {
            super(view);

            final boolean isMuted = (Boolean) getValue();
            final CheckedTextView check = (CheckedTextView) view;
            check.setChecked(isMuted);
            updateControls(isMuted);
        }

        @Override
        public Object getValue() {
            return config.isMuted();
        }

        @Override
        public void onClick(View v) {
            logger.trace("");
            CheckedTextView check = (CheckedTextView) v;
            // The new state is the inverse of what is shown. Controls and config are updated
            // before the message is sent, so its handler can read the new value from config.
            final boolean muteOn = !check.isChecked();
            check.setChecked(muteOn);
            updateControls(muteOn);
            config.setMuted(muteOn);
            handler.sendEmptyMessage(615);
        }
    }

    private class AudioSwitchHolder extends ToolbarItemHolder {
        public AudioSwitchHolder(View view) {
            super(view);
            final boolean isEnabled = (Boolean) getValue();
            final CheckedTextView check = (CheckedTextView) view;
            check.setChecked(isEnabled);
            updateControls(config.isMuted());
        }

        @Override
        public Object getValue() {
            return config.isAudioEnabled();
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            logger.trace("");
            CheckedTextView check = (CheckedTextView) v;
            // Enables the seek bar and indicator to match the new flag, without checking mute.
            boolean enable = !check.isChecked();
            check.setChecked(enable);
            config.setAudioEnabled(enable);
            setControlsEnabled(enable);
            handler.sendEmptyMessage(627);
        }
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    protected View createView() {
        binding = AudioToolbarBinding.inflate(LayoutInflater.from(getContext()));
        binding.btnClose.setOnClickListener(clickListener);

        // The holders register themselves as click listeners and need not be kept. The switch
        // holder runs second and applies the same mute-aware enabled state for the seek bar and
        // indicator as the mute holder.
        new AudioMuteHolder(binding.checkMute);
        new AudioSwitchHolder(binding.checkAudio);

        // setup progress bar to current value
        binding.seekVolume.setProgress(config.getVolume());
        // The listener is attached after the initial progress is set, so restoring the stored
        // volume does not write it back to config.
        binding.seekVolume.setOnSeekBarChangeListener(seekListener);
        return binding.getRoot();
    }

    @Override
    protected void onViewAdded() {
        super.onViewAdded();
        // Registered here and removed in onViewRemoved, so updates reach the mute check only while
        // the view is added.
        callbacks.getObservable().addObserver(volumeObserver);
    }

    @Override
    protected void onViewRemoved() {
        super.onViewRemoved();
        callbacks.getObservable().deleteObserver(volumeObserver);
    }

}
