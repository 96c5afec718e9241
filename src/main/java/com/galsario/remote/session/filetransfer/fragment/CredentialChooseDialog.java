/*
 * Builds a two-button alert whose title depends on the "type" argument, and reports the choice
 * back with that same type, so one listener can serve several questions. The fragment must be
 * given arguments, since requireArguments throws otherwise.
 */
package com.galsario.remote.session.filetransfer.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import res.R;

/**
 * Asks whether to share something with the remote side. The "type" argument says what: 1 the
 * keyboard, 2 file transfer, 3 the clipboard. The answer goes to the listener with that type.
 */
public class CredentialChooseDialog extends DialogFragment {
    private OnChooseListener listener;

    public void setOnChooseListener(OnChooseListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Read once and captured by both button lambdas, so the reported type always matches the
        // title shown.
        final int type = requireArguments().getInt("type");
        final int title;
        switch (type) {
            case 1:
                title = R.string.share_keyboard_title;
                break;
            case 2:
                title = R.string.share_file_transfer_title;
                break;
            // Any type other than 1 or 2, including 3 or a missing key (getInt then gives 0), gets
            // the clipboard title.
            default:
                title = R.string.share_clipboard_title;
                break;
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setPositiveButton(R.string.share_enable, (dialog, which) -> {
                    // With no listener set, a tap on either button only closes the dialog and
                    // reports nothing.
                    if (listener != null) {
                        listener.onEnable(type);
                    }
                })
                .setNegativeButton(R.string.share_disable, (dialog, which) -> {
                    if (listener != null) {
                        listener.onDisable(type);
                    }
                })
                .create();
    }

    public interface OnChooseListener {
        void onEnable(int type);

        void onDisable(int type);
    }
}
