/*
 * Shows a modal password prompt as an AlertDialog and passes the digested password to a
 * SessionListener. newInstance stores a PasswordDialogArgs in the fragment arguments.
 * onCreateDialog inflates a themed input row, reads back the mode, session id and checkbox flag,
 * and builds the dialog. The positive button digests the typed text with Sha1Utils and sends it,
 * with the session id and checkbox state, as a FrameData through onFrame. The negative button
 * calls onConnected; both buttons close the dialog, and Enter in the field acts as the positive
 * button.
 */
package com.galsario.remote.rmm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.ui.binding2.InputRowBinding;

import com.galsario.remote.rmm.AppResources;
import com.galsario.remote.rmm.session.SessionListener;
import com.galsario.remote.security.Sha1Utils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 輸入密碼
 *
 * Input Password dialog
 */
public class PasswordDialog extends DialogFragment {

    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    private InputRowBinding binding;
    private SessionListener session;
    /**
     * Copied from the arguments in onCreateDialog and sent with the password frame.
     */
    private long sessionId = 0;

    public static final String  TAG             = "InputPasswordDialog";
    /**
     * MODE_CONFIRM shows the footer text; any other mode hides it, including 0, which the mode
     * holds when setMode was never called on the builder.
     */
    public static final int     MODE_SIMPLE     = 1;
    public static final int     MODE_CONFIRM    = 2;


    @Retention(RetentionPolicy.SOURCE)
    @interface PasswordDialogMarker {
    }

    public static Fragment newInstance(@NonNull PasswordDialogArgs args) {
        Fragment fragment = new PasswordDialog();
        Bundle arguments = new Bundle();
        args.writeToBundle(arguments);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        logger.trace("");

        // Theme wrapper, so the inflated row and the AlertDialog both use the password dialog
        // style.
        Context context = new ContextThemeWrapper(getActivity(), AppResources.StyleRes.input_password_dialog);

        LayoutInflater inflater = getLayoutInflater().cloneInContext(context);
        binding = InputRowBinding.inflate(inflater, null, false);

        binding.footerText.setVisibility(View.GONE);
        binding.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        binding.editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Pressing Enter clicks the positive button; performClick's result tells the view
                // whether a handler consumed the key.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)&&(event.getAction() == KeyEvent.ACTION_DOWN)){
                    return ((AlertDialog)getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
                }
                return false;
            }
        });

        binding.editText.setTypeface(Typeface.SANS_SERIF);
        binding.editText.setHintTextColor(Color.GRAY);

        // The arguments must be present, because the result is dereferenced right away.
        PasswordDialogArgs args = PasswordDialogArgs.fromBytes(getArguments());
        int mode =  args.mode;
        sessionId =  args.sessionId;

        binding.editText.setText("");
        if (mode!=MODE_CONFIRM){
            binding.footerText.setVisibility(View.GONE);
        }else{
            binding.footerText.setVisibility(View.VISIBLE);
        }

        Dialog dialog =
                new AlertDialog.Builder(context)
                        .setView(binding.getRoot())
                        .setPositiveButton(getString(app.resource.AppResources.StringIds.dialog_positive), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                InputMethodManager imm =  ((InputMethodManager) getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                                imm.hideSoftInputFromWindow(getDialog().getWindow().getDecorView().getWindowToken(), 0);

                                // With no listener, the password is dropped and the dialog just
                                // closes.
                                if (session!=null){
                                    String password = binding.editText.getText().toString();
                                    byte[] passwordSHA = null;
                                    try {
                                        // getBytes() uses the platform default charset, so the
                                        // digested bytes depend on that charset for non-ASCII
                                        // input; if digest throws, the frame is still sent with a
                                        // null hash.
                                        passwordSHA = Sha1Utils.digest(password.getBytes());
                                    }catch (Exception e){
                                        logger.error("sha exception:\n",e);
                                    }
                                    SessionListener.FrameData frame = new SessionListener.FrameData(
                                            sessionId,
                                            passwordSHA,
                                            binding.checkBox.isChecked()
                                    );
                                    session.onFrame(frame);
                                }

                                try {
                                    // commitAllowingStateLoss removes the dialog even after the
                                    // activity state has been saved; failures such as a missing
                                    // activity are logged.
                                    getActivity().getSupportFragmentManager().beginTransaction().remove(PasswordDialog.this).commitAllowingStateLoss();
                                } catch (Exception e) {
                                    logger.error("dismiss dialog exception:\n",e);
                                }
                            }
                        })
                        .setNegativeButton(getString(app.resource.AppResources.StringIds.dialog_negative), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (session!=null){
                                    session.onConnected();
                                }
                                dismiss();
                            }
                        })
                        .create();

        // Back presses and outside touches cannot close the dialog; only the two buttons or Enter
        // do.
        setCancelable(false);
        binding.checkBox.setChecked(false);
        if (args.hideCheckbox){
            binding.checkBox.setVisibility(View.GONE);
        }

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Focus goes to the password field once the dialog is shown.
                binding.editText.requestFocus();
            }

        });

        return dialog;
    }

    public void setSession(SessionListener session) {
        this.session = session;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Immutable arguments built through PasswordDialogArgsBuilder and stored in the Bundle under
     * the class's canonical name.
     */
    public static class PasswordDialogArgs implements Serializable {

        private final int mode;
        private final long sessionId;
        private final boolean hideCheckbox;

        private PasswordDialogArgs(PasswordDialogArgsBuilder builder){
            this.sessionId = builder.sessionId;
            this.mode = builder.mode;
            this.hideCheckbox = builder.hideCheckbox;
        }

        /**
         * Fields start at 0, 0 and false, so a builder with no setters called gives a non-confirm
         * mode, session id 0 and a visible checkbox.
         */
        public static class PasswordDialogArgsBuilder {
            private @PasswordDialogMarker int mode;
            private long sessionId;
            private boolean hideCheckbox;

            public PasswordDialogArgsBuilder() {
            }


            public PasswordDialogArgs build(){
                return new PasswordDialogArgs(this);
            }

            public PasswordDialogArgsBuilder setHideCheckbox(boolean hideCheckbox) {
                this.hideCheckbox = hideCheckbox;
                return this;
            }

            public PasswordDialogArgsBuilder setSessionId(long sessionId) {
                this.sessionId = sessionId;
                return this;
            }

            public PasswordDialogArgsBuilder setMode(@PasswordDialogMarker int mode) {
                this.mode = mode;
                return this;
            }
        }

        public void writeToBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(PasswordDialogArgs.class.getCanonicalName(), this);
        }

        /**
         * Reads back the object written by writeToBundle; returns null when the key is absent.
         */
        public static PasswordDialogArgs fromBytes(@NonNull Bundle bundle) {
            return (PasswordDialogArgs) bundle.getSerializable(PasswordDialogArgs.class.getCanonicalName());
        }
    }
}
