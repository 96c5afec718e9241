/*
 * Shows a non-cancelable dialog with a title and message from the fragment arguments and a single
 * OK button. Pressing OK, or a cancel, sends the stored android.os.Message to its target Handler.
 * The Message is kept across instance-state saves under one key.
 */
package com.galsario.remote.rmm.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import androidx.annotation.NonNull;

import common.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageResultDialogFragment extends androidx.fragment.app.DialogFragment {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    private Message resultMessage;

    /**
     * Same string as ActionDialogFragment.FAILED_TAG, so a tag lookup cannot tell the two dialogs
     * apart.
     */
    public static final String TAG = "DIALOG_FAILED_TAG";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A message set on the new instance before this call takes priority over the saved one.
        if (savedInstanceState != null && resultMessage == null) {
            // Reads the key written in onSaveInstanceState(). The two must stay identical.
            resultMessage = savedInstanceState.getParcelable("Message");
        }
        // Throws if the fragment has no arguments; callers must supply "title" and "message".
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle(title).setMessage(message).setNegativeButton(
                getString(R.string.button_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (resultMessage != null) {
                            resultMessage.sendToTarget();
                        }
                    }
                });

        androidx.appcompat.app.AlertDialog alertDialog = builder.create();

        // Back press and outside touches no longer dismiss, so OK is the normal way to send the
        // result.
        setCancelable(false);
        return alertDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (resultMessage != null) {
            resultMessage.sendToTarget();
        }
    }

    public void setResultMessage(Message resultMessage) {
        this.resultMessage = resultMessage;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putParcelable("Message", resultMessage);
        }
    }
}
