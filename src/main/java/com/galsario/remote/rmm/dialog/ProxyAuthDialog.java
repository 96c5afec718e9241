/*
 * Collects a proxy host and port, writes them to the secure store of the app preferences, turns
 * the proxy on in both trackers and then sends an optional result Message. onCreateDialog inflates
 * the form and builds the AlertDialog. onStart finds the two fields, wires their Enter keys, shows
 * the system default proxy in the title and clears the fields, and onClick reads those fields when
 * OK is pressed. The result Message survives recreation through the instance state.
 */
package com.galsario.remote.rmm.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.fulong.tracking.FulongTracker;
import com.galsario.remote.rmm.R;
import com.galsario.remote.rmm.RmmApp;
import com.galsario.remote.rmm.preference.RmmPreferences;
import com.galsario.remote.tracking.RemoteTracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyAuthDialog extends DialogFragment implements DialogInterface.OnClickListener {
    public static final String TAG = "DIALOG_PROXY_ALERT_TAG";
    private final static Logger LOG = LoggerFactory.getLogger("ST-View");
    /**
     * Sent on OK only; saved in onSaveInstanceState under "Message" and restored in
     * onCreateDialog.
     */
    private Message resultMessage;
    /**
     * These are null until onStart runs, and onClick reads them, so onClick depends on that order.
     */
    private EditText hostField;
    private EditText portField;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LOG.trace("");

        // A Message set through setResultMessage after recreation wins over the saved one.
        if(savedInstanceState != null && resultMessage == null)
            resultMessage = savedInstanceState.getParcelable("Message");

        View view = getActivity().getLayoutInflater().inflate(R.layout.proxy_auth_dialog, null);

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle(R.string.proxy_auth_title)
                .setCancelable(true)
                .setPositiveButton(getString(common.R.string.ok), this)
                .setNegativeButton(getString(common.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog, so onClick below is reached for the
                            // OK button alone.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LOG.trace("");

        if (which == DialogInterface.BUTTON_POSITIVE) {

            // Host and port are stored as typed, with no parsing; an empty field stores an empty
            // string.
            RmmPreferences pref = ((RmmApp)getContext().getApplicationContext()).getPreferenceManager();
            String host = hostField.getText().toString();
            String port = portField.getText().toString();
            pref.getSecureStore().setProxyHost(host);
            pref.getSecureStore().setProxyPort(port);
            // Both trackers get the proxy enabled with the same host and port strings.
            FulongTracker.getInstance().setProxy(true, host, port);
            RemoteTracker.getInstance().setProxy(true, host, port);

            if(resultMessage != null)
                resultMessage.sendToTarget();

        }
    }

    public void setResultMessage(Message msg){
        resultMessage = msg;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null)
            outState.putParcelable("Message",resultMessage);
    }

    @Override
    public void onStart() {
        LOG.trace("");
        super.onStart();

        hostField = getDialog().findViewById(R.id.proxy_host);
        portField = getDialog().findViewById(R.id.proxy_port);

        hostField.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key up moves focus to the port field and consumes the event.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (1 == event.getAction())) {
                    portField.requestFocus();
                    return true;
                }
                return false;
            }
        });

        portField.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Enter on key down in the port field clicks OK; the result of
                        // performClick tells whether a click listener ran.
                        return ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    }
                }
                return false;
            }

        });

        // System default proxy, shown in the title when a host is set; for host h and port 8080
        // the title gets a second line "h : 8080".
        String host = android.net.Proxy.getDefaultHost();
        int port = android.net.Proxy.getDefaultPort();

        String title = getString(R.string.proxy_auth_title);

        if (!TextUtils.isEmpty(host)) {
            title += "\n" + host
                    .toString() + " : " + port;
        }

        getDialog().setTitle(title);

        // Fields are cleared each time onStart runs, so returning to the dialog discards what was
        // typed.
        hostField.setText("");
        portField.setText("");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LOG.trace("");
        super.onViewCreated(view, savedInstanceState);



    }
}
