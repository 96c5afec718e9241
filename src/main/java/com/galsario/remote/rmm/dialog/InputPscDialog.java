/*
 * Asks the user for a code in a single text field, hashes what was typed with SHA-1 and hands the
 * hash with the device id to the SessionListener set through setSession. The caller builds
 * InputPscArgs and passes them to newInstance, which stores them in the arguments bundle;
 * onCreateDialog reads them back to decide whether the value row is shown. OK sends the input and
 * removes the fragment, while Cancel calls onConnected on the session and dismisses. The session
 * is a plain field, so a recreated fragment has none until setSession is called again, and its
 * buttons then skip the session calls.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.rmm.R;
import com.galsario.remote.rmm.session.SessionListener;
import com.galsario.remote.security.Sha1Utils;

import app.ui.binding2.TextInputRowBinding;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputPscDialog extends DialogFragment {
    public static final String TAG = "InputPscDialog";
    /**
     * Source-only marker for mode ints such as MODE_PSC; it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Marker{}

    /**
     * Only mode that can show the value row; any other mode hides it.
     */
    public static final int MODE_PSC = 1;
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    private SessionListener session;
    private TextInputRowBinding binding;

    /**
     * Serializable holder stored whole in the arguments bundle under its canonical class name; the
     * builder sets its fields once and onCreateDialog reads them.
     */
    public static class InputPscArgs implements Serializable {
        private final long deviceId;
        private final @Marker int mode;
        private final ServerBean server;

        public static InputPscArgs fromBundle(@NonNull Bundle bundle) {
            return (InputPscArgs) bundle.getSerializable(InputPscArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(InputPscArgs.class.getCanonicalName(), InputPscArgs.this);
        }

        private InputPscArgs(InputPscArgsBuilder builder) {
            this.deviceId = builder.deviceId;
            this.mode = builder.mode;
            this.server = builder.server;
        }

        /**
         * Fields left unset keep Java defaults: device id 0, mode 0 (which takes the default
         * branch and hides the value row) and a null server.
         */
        public static class InputPscArgsBuilder {
            private long deviceId;
            private @Marker int mode;
            private ServerBean server;

            public InputPscArgs build() {
                return new InputPscArgs(this);
            }

            public InputPscArgsBuilder setDeviceId(long deviceId) {
                this.deviceId = deviceId;
                return this;
            }

            public InputPscArgsBuilder setServer(ServerBean server) {
                this.server = server;
                return this;
            }

            public InputPscArgsBuilder setMode(@Marker int mode) {
                this.mode = mode;
                return this;
            }
        }
    }

    public static Fragment newInstance(@NonNull InputPscArgs args) {
        Fragment fragment = new InputPscDialog();
        Bundle bundle = new Bundle();
        args.toBundle(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LOG.trace("");
        // One themed context serves both the inflated row and the AlertDialog, so the two match.
        Context dialogContext = new ContextThemeWrapper(getActivity(), R.style.input_dialog_theme);

        binding = TextInputRowBinding.inflate(getLayoutInflater().cloneInContext(dialogContext), null, false);
        // Hidden first; the mode switch below sets the final visibility.
        binding.valueText.setVisibility(View.GONE);

        TextWatcher inputWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        };
        binding.inputText.addTextChangedListener(inputWatcher);

        // Enter on key down clicks OK; returning false lets the field handle the key as well.
        binding.inputText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    }
                }
                return false;
            }
        });
        binding.inputText.setTypeface(Typeface.SANS_SERIF);
        binding.inputText.setHintTextColor(Color.GRAY);

        final InputPscArgs args = InputPscArgs.fromBundle(getArguments());
        @Marker int mode = args.mode;
        final long deviceId = args.deviceId;
        ServerBean server = args.server;
        switch (mode) {
            // Example: a server whose code array has length 0 hides the row, and a server with a
            // non-empty code shows it.
            case MODE_PSC:{
                // without a server the value row stays visible
                boolean hasValue = true;
                if (server != null) {
                    final byte[] macPinCode = server.getMacPersonalCode();
                    if (macPinCode == null || macPinCode.length == 0) {
                        hasValue = false;
                    }
                }
                binding.valueText.setVisibility(hasValue ? View.VISIBLE : View.GONE);
                break;
            }
            default:
                binding.valueText.setVisibility(View.GONE);
                break;
        }
        // The field starts empty each time the dialog is built.
        binding.inputText.setText("");
        Dialog dialog = new AlertDialog.Builder(dialogContext)
                .setView(binding.getRoot())
                .setPositiveButton(getString(common.R.string.ok), new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          // Hides the soft keyboard using the dialog window's token before the
                          // fragment goes away.
                          final InputMethodManager inputManager = (InputMethodManager) getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                          inputManager.hideSoftInputFromWindow(getDialog().getWindow().getDecorView().getWindowToken(), 0);
                          String input  = binding.inputText.getText().toString();

                          if (session != null) {
                              // If hashing throws, the null hash is still sent to the session.
                              byte[] inputSha1 = null;
                              try {
                                  inputSha1 = Sha1Utils.sha1(input.getBytes());
                              } catch (Exception e) {
                                  LOG.error("sha1 exception:\n", e);
                              }
                              // The third InputData argument is always null here.
                              SessionListener.InputData data = new SessionListener.InputData(deviceId, inputSha1, null);
                              session.onInput(data);
                          }
                          try {
                              // Removal by transaction with state loss allowed, so a click after
                              // the activity has saved its state does not throw for that reason;
                              // any other exception is logged.
                              getActivity().getSupportFragmentManager().beginTransaction().remove(InputPscDialog.this).commitAllowingStateLoss();
                          } catch (Exception e) {
                              LOG.error("dismiss dialog exception:\n", e);
                          }
                      }
                  }
                ).setNegativeButton(getString(common.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel reports onConnected rather than input, then dismisses.
                    if (session != null) {
                        session.onConnected();
                    }
                    dismiss();
                }
            }
                ).create();

        // Back press and outside touches do not close the dialog; only the two buttons do.
        setCancelable(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                   // Focus goes to the field once the window is shown.
                   binding.inputText.requestFocus();
            }
        });
        return dialog;
    }

    /**
     * Must be called after creation and before a click for the input to reach a session.
     */
    public void setSession(SessionListener session) {
        this.session = session;
    }

}
