/*
 * Shows a non-cancelable progress dialog whose title and message come from the "title" and
 * "message" strings in the fragment arguments, which must be set before the dialog is created.
 */
package com.galsario.remote.rmm.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment2 extends DialogFragment {
    public static final String TAG = "DIALOG_PROGRESS_TAG";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        getArguments();
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        final ProgressDialog f = new ProgressDialog(getActivity(), common.R.style.progress_dialog_theme);
        setCancelable(false);
        f.setCancelable(false);
        f.setTitle(title);
        f.setMessage(message);

        return f;
    }
}
