/*
 * Shows a popup with two checkable options, a left and a right one, and a close button, and
 * reports the combined choice to a handler. createView inflates the layout, builds one holder per
 * option and registers both holders with the optional PairResource notifier, and onViewRemoved
 * unregisters them. Each holder sets its starting check from the shared config value, a code from
 * 0 to 3. A holder's enabled state follows its own half of each PairResource update. A click on
 * either option toggles that option, rebuilds the 0 to 3 code from both boxes and posts it as
 * message 239.
 */
package com.galsario.remote.session.toolbar;

import databinding.CheckableModeBinding;
import res.R;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

public class CheckableModeHolder extends ToolbarPopup {
    /**
     * May be null; in that case the holders are never registered and both options stay enabled
     * whatever PairResource values are published.
     */
    private final ToolbarResources.ValueNotifier<ToolbarResources.PairResource> optionListener;
    /**
     * Assigned in createView; both holders' onClick read both options through it, so the combined
     * code always reflects the two views of the current inflation.
     */
    private CheckableModeBinding binding;
    private RightOptionHolder rightHolder;
    private LeftOptionHolder leftHolder;
    /**
     * Wired only to the close button; the option views get their behaviour from the holders.
     */
    private final View.OnClickListener clickListener;

    public CheckableModeHolder(ViewGroup parent,
                               View relativeView,
                               Handler handler,
                               ToolbarItem.ToolbarItemListener listener,
                               ToolbarConfig config,
                               View.OnClickListener clickListener,
                               ToolbarResources.ValueNotifier<ToolbarResources.PairResource> optionListener) {
        super(parent, relativeView, handler, listener, config);
        this.clickListener = clickListener;
        this.optionListener = optionListener;
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    protected View createView() {
        binding = CheckableModeBinding.inflate(LayoutInflater.from(getContext()));
        binding.closeButton.setOnClickListener(clickListener);
        leftHolder = new LeftOptionHolder(binding.leftOption, binding.leftInfo);
        rightHolder = new RightOptionHolder(binding.rightOption, binding.rightInfo);

        // Registration has to happen after both holders exist, and onViewRemoved removes exactly
        // these two instances, so the notifier holds no holder past the view's life.
        if (optionListener != null) {
            optionListener.addCallback(leftHolder);
            optionListener.addCallback(rightHolder);
        }
        return binding.getRoot();
    }

    @Override
    protected void onViewRemoved() {
        // The parent teardown runs first; the callbacks are removed afterwards so later
        // PairResource updates no longer touch views of the removed popup.
        super.onViewRemoved();
        if (optionListener != null) {
            optionListener.removeCallback(leftHolder);
            optionListener.removeCallback(rightHolder);
        }
    }

    public class LeftOptionHolder extends ToolbarItemHolder implements ToolbarResources.ValueCallback<ToolbarResources.PairResource> {

        public LeftOptionHolder(final View view, View infoView) {
            super(view);
            // Reads the config value as an int code: 0 both, 1 left only, 2 right only, 3 none.
            final int currentValue = (int) getValue();
            CheckedTextView checkedTextView = (CheckedTextView) view;

            // Left starts checked for codes 0 and 1, so a stored 2 leaves it unchecked while the
            // right one starts checked.
            checkedTextView.setChecked(currentValue == 0 || currentValue == 1);

            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(CheckableModeHolder.this.getContext(), CheckableModeHolder.this.getContext().getResources().getString(R.string.option_info), Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public Object getValue() {
            return CheckableModeHolder.this.config.getValue();
        }

        @Override
        public void onValue(@NonNull ToolbarResources.PairResource val) {
            // A null first value leaves the left option unchanged. false disables it, makes it
            // unclickable and unchecks it. true enables it again but does not restore the earlier
            // check.
            if (val.first != null) {
                CheckedTextView v = (CheckedTextView) getView();
                v.setEnabled(val.first);
                v.setClickable(val.first);
                if (!val.first) {
                    v.setChecked(false);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The clicked view is toggled before the code is computed, so the code describes the
            // state after this click.
            CheckedTextView checkedTextView = (CheckedTextView) v;
            boolean isChecked = checkedTextView.isChecked();
            checkedTextView.setChecked(!isChecked);
            // 0: both checked, 1: left only, 2: right only, 3: none
            int opt = 3;
            // Worked case: left unchecked and right checked, the user taps left, both are now
            // checked, and opt becomes 0.
            if (binding.leftOption.isChecked() && binding.rightOption.isChecked()) {
                opt = 0;
            } else if (binding.leftOption.isChecked()) {
                opt = 1;
            } else if (binding.rightOption.isChecked()) {
                opt = 2;
            }
            // The code travels in arg1, arg2 is always 0, and no obj is attached.
            CheckableModeHolder.this.handler.obtainMessage(239, opt, 0).sendToTarget();
        }
    }

    public class RightOptionHolder extends ToolbarItemHolder implements ToolbarResources.ValueCallback<ToolbarResources.PairResource> {

        public RightOptionHolder(final View view, View infoView) {
            super(view);
            final int currentValue = (int) getValue();
            CheckedTextView checkedTextView = (CheckedTextView) view;

            // Mirrors the left holder: checked for codes 0 and 2, so a stored 1 leaves the right
            // option unchecked.
            checkedTextView.setChecked(currentValue == 0 || currentValue == 2);

            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(CheckableModeHolder.this.getContext(), CheckableModeHolder.this.getContext().getResources().getString(R.string.option_info), Toast.LENGTH_LONG).show();
                }
            });

        }

        @Override
        public Object getValue() {
            return CheckableModeHolder.this.config.getValue();
        }

        @Override
        public void onValue(@NonNull ToolbarResources.PairResource val) {
            // Follows only the second value of the pair, with the same null, false and true
            // handling as the left holder.
            if (val.second != null) {
                CheckedTextView v = (CheckedTextView) getView();
                v.setEnabled(val.second);
                v.setClickable(val.second);
                if (!val.second) {
                    v.setChecked(false);
                }
            }
        }

        @Override
        public void onClick(View v) {
            CheckedTextView checkedTextView = (CheckedTextView) v;
            boolean isChecked = checkedTextView.isChecked();
            checkedTextView.setChecked(!isChecked);
            // 0: both checked, 1: left only, 2: right only, 3: none
            int opt = 3;
            // Same code table as the left holder. Worked case: both checked, the user taps right,
            // only left remains checked, and opt becomes 1.
            if (binding.leftOption.isChecked() && binding.rightOption.isChecked()) {
                opt = 0;
            } else if (binding.leftOption.isChecked()) {
                opt = 1;
            } else if (binding.rightOption.isChecked()) {
                opt = 2;
            }
            CheckableModeHolder.this.handler.obtainMessage(239, opt, 0).sendToTarget();
        }
    }
}
