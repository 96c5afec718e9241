/*
 * Shows a message with a single button that closes it, as a full-width, non-cancelable panel at
 * the bottom of the screen. newInstance stores TipDialogArgs in the arguments bundle, and
 * onCreateView builds the content from them. Once the dialog window exists, onStart sets its
 * gravity, width, transparent background and window animation.
 */
package com.galsario.remote.rmm.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.rmm.R;

import app.ui.binding2.ButtonImageBinding;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionControlTipDialog extends DialogFragment {

    public static final String TAG = "SessionControlTipDialog";
    private final Logger LOG = LoggerFactory.getLogger("ST-Remote");

    /**
     * Serializable holder stored under its canonical class name; the message is its only content.
     */
    public static class TipDialogArgs implements Serializable {
        public final String message;

        public TipDialogArgs(String message) {
            this.message = message;
        }

        public static TipDialogArgs fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            return (TipDialogArgs) bundle.getSerializable(TipDialogArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(TipDialogArgs.class.getCanonicalName(), TipDialogArgs.this);
        }
    }

    public static DialogFragment newInstance(@NonNull TipDialogArgs args) {
        DialogFragment f = new SessionControlTipDialog();
        Bundle b = new Bundle();
        args.toBundle(b);
        f.setArguments(b);
        return f;
    }

    private void onDismissClicked(View view) {
        dismiss();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // The dialog already exists here, since DialogFragment creates it before inflating the
        // view, and its title bar is removed before any content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ButtonImageBinding binding = ButtonImageBinding.inflate(inflater, null, false);
        binding.button.setOnClickListener(this::onDismissClicked);

        // With no arguments or no stored args the label keeps the text from the layout.
        Bundle arg = getArguments();
        if (arg != null) {
            final TipDialogArgs args = TipDialogArgs.fromBundle(arg);
            if (args != null)
                binding.label.setText(args.message);
        }

        // Only the button can close the tip; back press does not.
        setCancelable(false);

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any failure while adjusting the window is logged as a warning, and the dialog keeps its
        // default window settings.
        try {
            Dialog dialog = getDialog();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The window is pinned to the bottom edge and stretched to the full screen width.
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);

            ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
            window.setBackgroundDrawable(back);
            window.setWindowAnimations(R.style.tip_dialog_animation);
        } catch (Exception e) {
            LOG.warn("SessionControlTipDialog set window attributes exception:\n", e);
        }
    }
}
