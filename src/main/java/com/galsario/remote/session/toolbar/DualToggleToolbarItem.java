/*
 * Builds a toolbar popup with two CheckedTextView options that are never both checked, and keeps
 * them in step with an AnnotationResource notifier. createView inflates the layout and makes one
 * holder per option. onViewAdded subscribes both holders to toggleSource and onViewRemoved
 * unsubscribes them, so createView must have run before the view is added. Each incoming value
 * enables, disables, checks or activates an option according to annMode. Clicks post integer-coded
 * messages to the shared handler.
 */
package com.galsario.remote.session.toolbar;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.session.toolbar.ToolbarItem.ToolbarItemListener;
import com.galsario.remote.session.toolbar.ToolbarResources.AnnotationResource;
import com.galsario.remote.session.toolbar.ToolbarResources.ValueCallback;
import com.galsario.remote.session.toolbar.ToolbarResources.ValueNotifier;

import databinding.DualToggleBinding;
import res.R;

public class DualToggleToolbarItem extends ToolbarPopup {
    /**
     * Pushes AnnotationResource values to both option holders, but only between onViewAdded and
     * onViewRemoved.
     */
    private final ValueNotifier<AnnotationResource> toggleSource;

    /**
     * Attached to the toggle view in createView; what a click there does is decided by the caller.
     */
    private final View.OnClickListener groupClickListener;

    public DualToggleToolbarItem(ViewGroup container, View rootView, Handler handler, ToolbarItemListener callback, ToolbarConfig config, ValueNotifier<AnnotationResource> toggleSource, View.OnClickListener groupClickListener) {
        super(container, rootView, handler, callback, config);
        this.toggleSource = toggleSource;
        this.groupClickListener = groupClickListener;
    }

    @Override
    public Object getData() {
        return null;
    }

    /**
     * Assigned in createView; each holder's onClick reaches the other option's view through it, so
     * it must be inflated before any click arrives.
     */
    private DualToggleBinding binding;

    @Override
    protected View createView() {
        binding = DualToggleBinding.bind(LayoutInflater.from(getContext()).inflate(R.layout.toolbar_dual_toggle, null));
        firstOption = new FirstOptionHolder(binding.firstGroup, binding.firstOption);
        secondOption = new SecondOptionHolder(binding.secondGroup, binding.secondOption);
        binding.toggle.setOnClickListener(groupClickListener);
        return binding.getRoot();
    }

    @Override
    protected void onViewAdded() {
        super.onViewAdded();
        // Relies on createView having assigned firstOption and secondOption; before that both
        // fields are still null.
        toggleSource.addCallback(firstOption);
        toggleSource.addCallback(secondOption);
    }

    @Override
    protected void onViewRemoved() {
        super.onViewRemoved();
        // Pairs with the registration in onViewAdded so that a detached view stops receiving
        // values.
        toggleSource.removeCallback(firstOption);
        toggleSource.removeCallback(secondOption);
    }

    /**
     * Null until createView builds the holder.
     */
    @Nullable
    private FirstOptionHolder firstOption;
    @Nullable
    private SecondOptionHolder secondOption;

    private class FirstOptionHolder extends ToolbarItemHolder implements ValueCallback<AnnotationResource> {

        public FirstOptionHolder(ViewGroup container, View view) {
            super(view);
            // A click on the whole group posts message 622 with the Integer 0 as its object. This
            // is a separate path from the holder's onClick, which posts 621.
            container.setOnClickListener((v) -> {
                onFirstOptionClick(v);
            });
        }

        private void onFirstOptionClick(View v) {
            handler.obtainMessage(622, 0)
                    .sendToTarget();
        }

        @Override
        public void onValue(@NonNull AnnotationResource annResource) {
            CheckedTextView v = (CheckedTextView) view;
            // While a request is pending the option is disabled, and its checked and activated
            // flags keep their previous values.
            if (annResource.requesting) {
                v.setEnabled(false);
            } else {
                v.setEnabled(true);
                // A null mode re-enables the option but leaves its checked and activated flags as
                // they were.
                if (annResource.annMode == null) {
                    return;
                }
                switch (annResource.annMode) {
                    // Mode -1 leaves both options unchecked and activated. Mode 1 checks only this
                    // first option, and modes 0 and 2 clear it. Any value outside -1..2 changes
                    // nothing beyond enabling.
                    case -1:
                        v.setChecked(false);
                        v.setActivated(true);
                        break;
                    case 0:
                    case 2:
                        ToolbarStateUtils.applyState(v, 17);
                        v.setChecked(false);
                        v.setActivated(false);
                        break;
                    case 1:
                        ToolbarStateUtils.applyState(v, 17);
                        v.setChecked(true);
                        v.setActivated(false);
                        break;
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The new state is the inverse of the current one, so a second click undoes the first.
            boolean checked = !((CheckedTextView) v).isChecked();
            // only one option may be checked at a time
            binding.secondOption.setChecked(false);
            ((CheckedTextView) v).setChecked(checked);

            // arg1 carries the resulting mode: 1 when this option ends up checked, 0 when both are
            // cleared; arg2 is always 0.
            handler.obtainMessage(621, checked ? 1 : 0, 0).sendToTarget();
        }
    }

    private class SecondOptionHolder extends ToolbarItemHolder implements ValueCallback<AnnotationResource> {

        public SecondOptionHolder(ViewGroup container, View view) {
            super(view);
            container.setOnClickListener((v) -> {
                onSecondOptionClick(v);
            });
        }

        private void onSecondOptionClick(View v) {
            // Same group message as the first option, but with the Integer 1 as its object.
            handler.obtainMessage(622, 1)
                    .sendToTarget();
        }

        @Override
        public void onValue(@NonNull AnnotationResource annResource) {
            CheckedTextView v = (CheckedTextView) view;
            if (annResource.requesting) {
                v.setEnabled(false);
            } else {
                v.setEnabled(true);
                if (annResource.annMode == null) {
                    return;
                }
                // Mirrors the first option: only mode 2 checks this one, so for any mode at most
                // one option is checked.
                switch (annResource.annMode) {
                    case -1:
                        v.setChecked(false);
                        v.setActivated(true);
                        break;
                    case 0:
                    case 1:
                        ToolbarStateUtils.applyState(v, 17);
                        v.setChecked(false);
                        v.setActivated(false);
                        break;
                    case 2:
                        ToolbarStateUtils.applyState(v, 17);
                        v.setChecked(true);
                        v.setActivated(false);
                        break;
                }
            }
        }

        @Override
        public void onClick(View v) {
            boolean checked = !((CheckedTextView) v).isChecked();
            binding.firstOption.setChecked(false);
            binding.secondOption.setChecked(checked);

            // Example: clicking an unchecked second option clears the first, checks the second and
            // posts 621 with arg1 2. Clicking it again unchecks it and posts arg1 0.
            handler.obtainMessage(621, checked ? 2 : 0, 0).sendToTarget();
        }
    }
}
