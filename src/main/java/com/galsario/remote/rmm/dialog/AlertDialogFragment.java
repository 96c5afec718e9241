/*
 * Shows an alert dialog whose title, message, button labels and link flag live in the fragment
 * arguments, while the click and cancel listeners live in fields. AlertBuilder creates the
 * fragment at once and writes into the same arguments Bundle that the fragment holds, and
 * onCreateDialog turns that Bundle into AlertDialog settings through applyArguments. setMessage
 * and setTitle update both the arguments and any live dialog, so the change survives re-creation.
 * Links in the message are added in onStart only when the flag is set.
 */
package com.galsario.remote.rmm.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keys shared by AlertBuilder, which writes them, and applyArguments, setMessage and setTitle.
 */
public class AlertDialogFragment extends androidx.fragment.app.DialogFragment {
    private static final String TITLE_KEY           = "title";
    private static final String MESSAGE_KEY         = "message";
    private static final String ENABLE_LINK_KEY     = "enableLink";
    private static final String POSITIVE_BUTTON_KEY = "PositiveButton";
    private static final String NEGATIVE_BUTTON_KEY = "NegativeButton";

    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Listeners are not in the arguments, so a system re-created fragment starts with them null; a
     * button then only dismisses.
     */
    private DialogInterface.OnClickListener cancelListener;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    private boolean enableLink;

    /**
     * Listeners are read at this point, so setting a listener after the dialog is built does not
     * change its buttons. A button is added only when its label key holds a non-null string. If
     * neither label is non-empty, one OK button with no listener is added; it just dismisses. For
     * example, a positive label "Retry" with no negative label gives only "Retry".
     */
    private void applyArguments(androidx.appcompat.app.AlertDialog.Builder builder) {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        title = args.getString(TITLE_KEY);
        if (title != null) {
            builder.setTitle(title);
        }

        message = args.getString(MESSAGE_KEY);
        if (message != null) {
            builder.setMessage(message);
        }

        positiveButtonText = args.getString(POSITIVE_BUTTON_KEY);
        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, positiveListener);
        }

        negativeButtonText = args.getString(NEGATIVE_BUTTON_KEY);
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, negativeListener);
        }

        if (TextUtils.isEmpty(positiveButtonText) && TextUtils.isEmpty(negativeButtonText)) {
            builder.setNegativeButton(R.string.button_ok, null);
        }

        // Only stored here. Links are applied later in onStart(), when the message view exists.
        enableLink = args.getBoolean(ENABLE_LINK_KEY, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        applyArguments(builder);

        return builder.create();
    }

    /**
     * Cancel is routed to cancelListener, which is separate from the negative button's listener,
     * and is reported with the BUTTON_NEGATIVE code.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    /**
     * Runs once the message view exists. Links are added only when the arguments asked for them.
     * The auto-link mask makes a later setMessage keep its links. Failures are logged, not thrown.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (enableLink) {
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
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    /**
     * Writes to both the arguments and the live dialog. A re-created dialog then shows the new
     * text, and an open dialog changes at once. Each step is skipped when its target is null.
     */
    public void setMessage(final String message) {
        this.message = message;
        Bundle args = getArguments();
        if (args != null) {
            args.putString(MESSAGE_KEY, message);
        }
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) getDialog();
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        Bundle args = getArguments();
        if (args != null) {
            args.putString(TITLE_KEY, title);
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setTitle(title);
        }
    }

    /**
     * Builds one fragment eagerly, and build returns that same instance on every call.
     * setArguments runs in the constructor, before the fragment can be added, and later puts go
     * into that same Bundle.
     */
    public static class AlertBuilder {
        private AlertDialogFragment fragment = new AlertDialogFragment();
        private Bundle              arguments;

        public AlertBuilder() {
            arguments = new Bundle();
            fragment.setArguments(arguments);

        }

        public AlertDialogFragment build() {
            return fragment;
        }

        /**
         * Listeners and cancelability go straight onto the fragment; labels and text go into the
         * arguments.
         */
        public AlertBuilder setCancelListener(DialogInterface.OnClickListener listener) {
            fragment.cancelListener = listener;
            return this;
        }

        public AlertBuilder setCancelable(boolean cancelable) {
            fragment.setCancelable(cancelable);
            return this;
        }

        public AlertBuilder setMessage(String message) {
            arguments.putString(MESSAGE_KEY, message);
            return this;
        }

        public AlertBuilder setNegativeButton(String title, DialogInterface.OnClickListener listener) {
            arguments.putString(NEGATIVE_BUTTON_KEY, title);
            fragment.negativeListener = listener;
            return this;
        }

        public AlertBuilder setPositiveButton(String title, DialogInterface.OnClickListener listener) {
            arguments.putString(POSITIVE_BUTTON_KEY, title);
            fragment.positiveListener = listener;
            return this;
        }

        public AlertBuilder setEnableLink(boolean enableLink) {
            arguments.putBoolean(ENABLE_LINK_KEY, enableLink);
            return this;
        }


        public AlertBuilder setTitle(String title) {
            arguments.putString(TITLE_KEY, title);
            return this;
        }
    }
}
