/*
 * Extends the proxy form so it carries an id from its arguments and reports OK clicks, with that
 * id, to a ResultListener. newInstance stores ProxyAuthArgs under "DATA", and onCreateDialog reads
 * the id before the parent builds the dialog. onClick lets the parent save the proxy first, then
 * calls the listener.
 */
package com.galsario.remote.rmm.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.io.Serializable;

public class ProxyAuthorizationDialog extends ProxyAuthDialog {
    public static final String TAG2 = "SessionProxyAuthorizationDialogFragment";

    private long id;
    /**
     * Plain field, not kept in the arguments; after recreation it is null until setListener is
     * called again.
     */
    private ResultListener listener;

    public static class ProxyAuthArgs implements Serializable {
        private final long id;
        private static final String ARG_KEY = "DATA";

        public static ProxyAuthArgs fromBundle(@NonNull Bundle bundle) {
            return (ProxyAuthArgs) bundle.getSerializable(ARG_KEY);
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(ARG_KEY, ProxyAuthArgs.this);
        }

        public static class ProxyAuthArgsBuilder {
            private long id;

            public ProxyAuthArgs build() {
                return new ProxyAuthArgs(this);
            }

            public ProxyAuthArgsBuilder setId(long id) {
                this.id = id;
                return this;
            }
        }

        private ProxyAuthArgs(ProxyAuthArgsBuilder builder) {
            this.id = builder.id;
        }
    }

    public static Fragment newInstance(@NonNull ProxyAuthArgs args) {
        Fragment fragment = new ProxyAuthorizationDialog();
        Bundle bundle = new Bundle();
        args.toBundle(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must be set through newInstance before the dialog is created.
        ProxyAuthArgs args = ProxyAuthArgs.fromBundle(getArguments());
        this.id = args.id;
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The parent routes only OK here, so the listener gets BUTTON_POSITIVE, and it is called
        // after the proxy has been stored.
        super.onClick(dialog, which);
        if (this.listener != null) {
            this.listener.onAuthorizationResult(which, id);
        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {
        void onAuthorizationResult(int which, long id);
    }
}
