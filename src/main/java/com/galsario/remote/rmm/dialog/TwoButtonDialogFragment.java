/*
 * Shows a two-button alert whose title, text and button labels come from the fragment arguments,
 * and sends a caller-supplied Message when a button is clicked. Callers set the Messages through
 * the setters before showing the dialog. The Messages are also written to the saved state and read
 * back in onCreateDialog, so a recreated dialog can still report the click.
 */
package com.galsario.remote.rmm.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TwoButtonDialogFragment extends DialogFragment {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    public static final String TWO_BUTTON_TAG = "DIALOG_TWO_BUTTON_TAG";

    /**
     * Each Message is sent at most once per click, through sendToTarget; when it is null the click
     * does nothing beyond the dialog closing.
     */
    private Message positiveMessage;
    private Message negativeMessage;

    public void setNegativeMessage(Message msg) {
        this.negativeMessage = msg;
    }

    public void setPositiveMessage(Message msg) {
        this.positiveMessage = msg;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Saved Messages are used only where the field is still null, so a Message set through a
        // setter after recreation wins over the restored one.
        if (savedInstanceState != null) {
            if (positiveMessage == null) {
                positiveMessage = savedInstanceState.getParcelable("PositiveMessage");
            }
            if (negativeMessage == null) {
                negativeMessage = savedInstanceState.getParcelable("NegativeMessage");
            }
        }

        // Arguments must be set before the dialog is shown, holding the keys "title", "message",
        // "PositiveButton" and "NegativeButton"; a missing key gives null text.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        String positiveButton = getArguments().getString("PositiveButton");
        String negativeButton = getArguments().getString("NegativeButton");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (positiveMessage != null) {
                                    positiveMessage.sendToTarget();
                                }
                            }
                        })
                .setNegativeButton(negativeButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (negativeMessage != null) {
                                    negativeMessage.sendToTarget();
                                }
                            }
                        })
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // These keys match the ones read back in onCreateDialog.
            outState.putParcelable("PositiveMessage", positiveMessage);
            outState.putParcelable("NegativeMessage", negativeMessage);
        }

    }
}
