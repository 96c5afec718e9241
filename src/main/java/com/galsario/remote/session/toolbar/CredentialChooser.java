/*
 * Builds the popup's view in createView from the inflated binding. A pick from either mode item
 * first dismisses the popup and then reports to the ModeListener, with the view-only check read at
 * that moment.
 */
package com.galsario.remote.session.toolbar;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import databinding.CredentialChooserBinding;

/**
 * Popup that asks how the clipboard is shared: read and write, or read only. The view-only check
 * goes along with the choice.
 */
public final class CredentialChooser extends ToolbarPopup {
    private final ToolbarStates permissionState;
    /**
     * May stay null; then a pick only dismisses the popup.
     */
    private ModeListener modeListener;

    public CredentialChooser(ViewGroup container, View rootView, Handler handler, ToolbarItemListener callback,
                             ToolbarConfig config, ToolbarStates permissionState) {
        super(container, rootView, handler, callback, config);
        this.permissionState = permissionState;
    }

    public void setModeListener(ModeListener listener) {
        this.modeListener = listener;
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    protected View createView() {
        final CredentialChooserBinding binding = CredentialChooserBinding.inflate(LayoutInflater.from(getContext()));
        // The check box has no listener of its own, so the click toggles it by hand.
        binding.viewOnlyOption.setOnClickListener(v -> ((CheckedTextView) v).toggle());
        // Read-write is enabled from the permission flag once, when the view is built; nothing
        // here updates it for later changes to the flag.
        binding.readWriteItem.setEnabled(permissionState.getFlags().hasPermission());
        binding.readWriteItem.setOnClickListener(v -> {
            dismiss();
            if (modeListener != null) {
                modeListener.onReadWrite(binding.viewOnlyOption.isChecked());
            }
        });
        binding.readOnlyItem.setOnClickListener(v -> {
            dismiss();
            if (modeListener != null) {
                modeListener.onReadOnly(binding.viewOnlyOption.isChecked());
            }
        });
        return binding.getRoot();
    }

    public interface ModeListener {
        void onReadWrite(boolean isViewOnly);

        void onReadOnly(boolean isViewOnly);
    }
}
