/*
 * Builds a toolbar popup with an icon button and two checkable options whose checked state is kept
 * in the shared config. Each option holder sets its view from the config when created. On click it
 * flips the view, writes the new value to the config and posts it to the handler. While the view
 * is attached, an observer on the int state model re-applies item 1's state to the first option,
 * using the binding that createView assigns.
 */
package com.galsario.remote.session.toolbar;

import databinding.ToggleToolbarBinding;
import res.R;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.Observable;
import java.util.Observer;

public class ToggleToolbarPanel extends ToolbarPopup {

    private final ToolbarModel.IntStates stateModel;
    private final View.OnClickListener clickListener;

    private ToggleToolbarBinding binding;

    public ToggleToolbarPanel(ViewGroup container, View rootView, Handler handler,
                              ToolbarItem.ToolbarItemListener callback,
                              ToolbarConfig config,
                              ToolbarModel.IntStates stateModel,
                              View.OnClickListener clickListener) {
        super(container, rootView, handler, callback, config);

        this.stateModel = stateModel;
        this.clickListener = clickListener;
    }

    private class FirstOptionHolder extends ToolbarItemHolder {
        public FirstOptionHolder(View v) {
            super(v);
            // The cast assumes the bound view is a CheckedTextView.
            CheckedTextView checkView = (CheckedTextView) v;
            boolean checked = (boolean) getValue();
            checkView.setChecked(checked);
        }

        @Override
        public Object getValue() {
            return config.isFirstOptionChecked();
        }

        @Override
        public void onClick(View v) {
            CheckedTextView checkView = (CheckedTextView) v;
            // The new value is taken from the view's current check state, not from the config, and
            // is its negation.
            boolean checked = checkView.isChecked();
            checkView.setChecked(!checked);
            config.setFirstOptionChecked(!checked);
            // arg1 carries the new value as 1 for checked and 0 for unchecked, so ticking an
            // unchecked box sends arg1 = 1.
            handler.obtainMessage(614, !checked ? 1 : 0, 0).sendToTarget();
        }
    }

    private class SecondOptionHolder extends ToolbarItemHolder {
        public SecondOptionHolder(View v) {
            super(v);
            CheckedTextView checkView = (CheckedTextView) v;
            boolean checked = (boolean) getValue();
            checkView.setChecked(checked);
        }

        @Override
        public Object getValue() {
            return config.isSecondOptionChecked();
        }

        @Override
        public void onClick(View v) {
            CheckedTextView checkView = (CheckedTextView) v;
            boolean checked = checkView.isChecked();
            checkView.setChecked(!checked);
            config.setSecondOptionChecked(!checked);
            handler.obtainMessage(617, !checked ? 1 : 0, 0).sendToTarget();
            // Unlike the first option, toggling this one also closes the popup.
            dismiss();
        }
    }

    private final Observer stateObserver = new Observer() {
        @SuppressLint("SwitchIntDef")
        @Override
        public void update(Observable observable, Object arg) {
            // Null notifications are ignored, and only item 1 is applied; other item numbers
            // change nothing here.
            if(arg!= null){
                final int item = (int) arg;
                if (item == 1){
                    final int state = stateModel.get(item);
                    ToolbarStateUtils.applyState(binding.firstOption, state);
                }
            }
        }
    };

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with a null parent leaves the returned root detached, so the popup can attach
        // it itself.
        binding = ToggleToolbarBinding.bind(inflater.inflate(R.layout.toolbar_toggle, null));

        binding.iconsButton.setOnClickListener(this.clickListener);

        new FirstOptionHolder(binding.firstOption);
        new SecondOptionHolder(binding.secondOption);

        return binding.getRoot();
    }

    @Override
    public Object getData() {
        // This popup exposes no data value and always returns null.
        return null;
    }

    @Override
    protected void onViewAdded() {
        super.onViewAdded();
        // Registration is paired with the removal in onViewRemoved, so state updates are applied
        // only while the view is attached.
        stateModel.getObservable().addObserver(stateObserver);
    }

    @Override
    protected void onViewRemoved() {
        super.onViewRemoved();
        stateModel.getObservable().deleteObserver(stateObserver);
    }
}
