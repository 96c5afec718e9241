/*
 * Shows an alert dialog whose title, message and action type come from an ActionDialogData stored
 * in the fragment arguments, and whose buttons depend on which listeners were set before the
 * dialog is created. With both listeners there are OK and Cancel style buttons; with one there is
 * a single button; with none, a single OK button tells the SessionListener about action types 105
 * and 110. Cancelling the dialog runs the negative listener. The message text gets clickable links
 * each time the fragment starts.
 */
package com.galsario.remote.rmm.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import common.R;

import com.galsario.remote.rmm.session.SessionListener;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionDialogFragment extends androidx.fragment.app.DialogFragment {
    /**
     * Logs under a shared named channel rather than the class name.
     */
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Action type that picks the SessionListener callback for the default OK button; overwritten
     * from the arguments in onCreateDialog.
     */
    private int actionType;

    /**
     * Listeners and texts live only in fields, not in the arguments, so a fragment re-created by
     * the system starts with them null and falls into the plain OK branch.
     */
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;

    private String negativeText;
    private String positiveText;
    private SessionListener sessionListener;

    public static final String FAILED_TAG = "DIALOG_FAILED_TAG";

    /**
     * Packs the data into a fresh arguments Bundle, so it is available again when the system
     * re-creates the fragment.
     */
    public static Fragment newInstance(@NonNull ActionDialogData actionDialogData) {
        Fragment dialog = new ActionDialogFragment();

        Bundle arguments = new Bundle();
        actionDialogData.toBundle(arguments);
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Only has an effect after onCreateDialog, because onCreateDialog replaces this value with the
     * one from the arguments.
     */
    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must have been filled by newInstance; the data is read back under the same
        // key.
        ActionDialogData dialogData = ActionDialogData.fromBundle(getArguments());
        this.actionType = dialogData.actionType;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle(dialogData.title).setMessage(dialogData.message);
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();

        // The button set is fixed here, so listeners and texts must be set before the dialog is
        // shown. TextUtils.isEmpty treats null and "" alike, so either falls back to the string
        // resource. For example, positiveText "Retry" with an empty negativeText gives the buttons
        // "Retry" and the Cancel resource.
        if (positiveListener != null && negativeListener != null) {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    TextUtils.isEmpty(positiveText) ? getString(R.string.button_ok) : positiveText,
                    positiveListener);

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    TextUtils.isEmpty(negativeText) ? getString(R.string.button_cancel) : negativeText,
                    negativeListener);
        } else if (positiveListener != null) {
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    TextUtils.isEmpty(positiveText) ? getString(R.string.button_ok) : positiveText,
                    positiveListener);
        } else if (negativeListener != null) {
            // With only a negative listener, the single button falls back to the OK resource, not
            // the Cancel resource.
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    TextUtils.isEmpty(negativeText) ? getString(R.string.button_ok) : negativeText,
                    negativeListener);
        } else {
            // No listener was set, so the button only reports to the session listener, which may
            // be null.
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.button_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (sessionListener != null) {
                                // Only these two action types notify the session listener
                                switch (actionType) {
                                    case 105:
                                        sessionListener.onConnected();
                                        break;
                                    case 110:
                                        sessionListener.onConnecting();
                                        break;
                                }
                            }
                        }
                    });
        }

        return alertDialog;
    }

    /**
     * Back press or an outside touch cancels the dialog, and the negative listener then handles it
     * as if the negative button were tapped. In the no-listener branch nothing is reported on
     * cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (negativeListener != null) {
            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    /**
     * Does nothing before the dialog exists. The new text is not written to the arguments, so a
     * re-created dialog shows the original message.
     */
    public void updateMessage(String message) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) getDialog();
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }


    public void setSessionListener(SessionListener sessionListener) {
        this.sessionListener = sessionListener;
    }

    /**
     * Runs after the dialog's views exist, so the message view can be found. Linkify.ALL marks
     * web, email, phone and map text as links. The auto-link mask makes later setText calls, such
     * as updateMessage, get links too. Any exception is logged so that link handling never stops
     * the dialog from showing.
     */
    @Override
    public void onStart() {
        super.onStart();

        try {
            TextView messageText =
                    getDialog().findViewById(android.R.id.message);
            if (null != messageText) {
                Linkify.addLinks(messageText, Linkify.ALL);
                messageText.setAutoLinkMask(Linkify.ALL);
            }
        } catch (Exception e) {
            LOG.error("Linkify.addLinks exception:\n", e);
        }
    }

    public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setTitle(String title) {
        Dialog dialog = this.getDialog();
        dialog.setTitle(title);
    }

    /**
     * Serializable so it can be put into a Bundle as a whole. It can only be built through its
     * builder, and its fields are immutable.
     */
    public static class ActionDialogData implements Serializable {
        private final static String BUNDLE_KEY = "DATA";
        private final String title;
        private final String message;
        private final int actionType;

        public static ActionDialogData fromBundle(@NonNull Bundle bundle) {
            // The cast needs an object stored by toBundle under the same key. A bundle without
            // that key yields null.
            return (ActionDialogData) bundle.getSerializable(BUNDLE_KEY);
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(BUNDLE_KEY, this);
        }

        private ActionDialogData(ActionDialogDataBuilder builder) {
            title = builder.title;
            message = builder.message;
            actionType = builder.actionType;
        }

        /**
         * Fields not set stay null, or 0 for the action type, which matches neither 105 nor 110.
         */
        public static class ActionDialogDataBuilder {

            private String title;
            private String message;
            private int actionType;

            public ActionDialogData build() {
                return new ActionDialogData(this);
            }

            public ActionDialogDataBuilder setMessage(String message) {
                this.message = message;
                return this;
            }

            public ActionDialogDataBuilder setTitle(String title) {
                this.title = title;
                return this;
            }

            public ActionDialogDataBuilder setActionType(int actionType) {
                this.actionType = actionType;
                return this;
            }
        }
    }
}
