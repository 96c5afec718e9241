/*
 * Shows a frameless, full-screen, transparent overlay with a text label and an optional button,
 * all from a ButtonProgressBinding layout, with the label and button text read from
 * ProgressDialogData in the arguments. A tap on the button restores the window's decor view, then
 * calls the CancelCallback and SessionListener.onConnected in that order. The decor view is set up
 * through ViewUtils each time the dialog is shown. setMessage changes the label only while the
 * view binding exists.
 */
package com.galsario.remote.rmm.dialog;

import app.ui.binding.ButtonProgressBinding;

import com.galsario.remote.rmm.R;
import com.galsario.remote.rmm.session.SessionListener;
import com.galsario.remote.utils.ViewUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressDialogFragment extends androidx.fragment.app.DialogFragment {

    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    /**
     * Null until onCreateView runs; setMessage relies on this to skip early calls.
     */
    private ButtonProgressBinding binding;
    private SessionListener sessionListener;

    private CancelCallback cancelListener;

    public static final String TAG = "DIALOG_CONNECTION_PROGRESS_TAG";

    /**
     * Stores the data in a fresh arguments Bundle, so onCreateView can read it back, also after
     * re-creation.
     */
    public static Fragment newInstance(@NonNull ProgressDialogFragment.ProgressDialogData data) {
        Fragment dialog = new ProgressDialogFragment();

        Bundle infoBundles = new Bundle();
        data.toBundle(infoBundles);
        dialog.setArguments(infoBundles);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, plus the transparent full-size window set in onStart(), so the layout's own
        // background and size are what show.
        setStyle(STYLE_NO_FRAME, R.style.progress_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ProgressDialogData data = ProgressDialogData.fromBundle(getArguments());

        binding = ButtonProgressBinding.inflate(inflater, container, false);

        binding.label.setText(data.message);
        // Null or empty button text hides the button completely (GONE takes no layout space); any
        // other text shows it with that label.
        if (TextUtils.isEmpty(data.buttonText)) {
            binding.button.setVisibility(View.GONE);
        }
        else {
            binding.button.setVisibility(View.VISIBLE);
            binding.button.setText(data.buttonText);
            binding.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LOG.trace("");

                    // The decor view is restored before the callbacks run, so they see the window
                    // in its restored state.
                    Dialog dialog = ProgressDialogFragment.this.getDialog();
                    if (dialog != null) {
                        ViewUtils.restoreDecorView(dialog.getWindow().getDecorView());
                    }
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                    if (sessionListener != null) {
                        sessionListener.onConnected();
                    }
                }
            });
        }

        // Back press and outside touches do not dismiss this dialog; the button is the usual way
        // out.
        setCancelable(false);
        return binding.getRoot();
    }



    /**
     * Shares the CancelCallback with the button but, unlike the button, does not notify the
     * SessionListener.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    /**
     * Changes only the live label. The text is not written to the arguments, so a re-created view
     * shows the original message.
     */
    public void setMessage(String message) {
        if (binding != null) {
            binding.label.setText(message);
        }
    }
    public void setSessionListener(SessionListener sessionListener) {
        this.sessionListener = sessionListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Re-applied on every onStart() call, so the window fills the screen with a transparent
            // background.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setCancelListener(CancelCallback cancelListener) {
        this.cancelListener = cancelListener;
    }


    /**
     * The show listener captures this dialog instance and runs the decor setup each time it is
     * shown. It is skipped when the fragment has no dialog.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    ViewUtils.setupDecorView(dialog.getWindow().getDecorView());
                }
            });
        }
    }

    /**
     * Takes no arguments, unlike DialogInterface.OnClickListener, so callers cannot tell a button
     * tap from a cancel.
     */
    public interface CancelCallback {
        void onCancel();
    }

    /**
     * Serializable so it can be put into the arguments Bundle as a whole; built only through its
     * builder.
     */
    public static class ProgressDialogData implements Serializable {
        private final static String BUNDLE_KEY = "DATA";
        private final String title;
        private final String message;
        private final String buttonText;

        public static ProgressDialogData fromBundle(@NonNull Bundle bundle) {
            // The cast needs an object stored by toBundle under the same key; a bundle without the
            // key yields null.
            return (ProgressDialogData) bundle.getSerializable(BUNDLE_KEY);
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(BUNDLE_KEY, this);
        }

        private ProgressDialogData(ProgressDialogDataBuilder builder) {
            title = builder.title;
            message = builder.message;
            buttonText = builder.buttonText;
        }

        public static class ProgressDialogDataBuilder {

            private String title;
            private String message;
            private String buttonText;

            public ProgressDialogData build() {
                return new ProgressDialogData(this);
            }

            public ProgressDialogDataBuilder setMessage(String message) {
                this.message = message;
                return this;
            }

            /**
             * The value becomes the single button's label; leaving it unset means the progress
             * overlay has no button.
             */
            public ProgressDialogDataBuilder setButtonText(String negativeText) {
                this.buttonText = negativeText;
                return this;
            }

            public ProgressDialogDataBuilder setTitle(String title) {
                this.title = title;
                return this;
            }
        }
    }
}
