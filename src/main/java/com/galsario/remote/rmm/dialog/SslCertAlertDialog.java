/*
 * Shows a certificate warning whose title, message, buttons, cancel rules and certificate list all
 * come from a serializable SslCertDialogArgs stored under "DATA" in the arguments. The caller
 * fills the args through chained setters and calls show, which only builds and returns the
 * fragment. onCreate applies the cancel flag, and onCreateDialog inflates the layout, fills it
 * through bindArgs and builds the AlertDialog. When certificates are given, a spinner lets the
 * user pick one while showCertificate fills the detail fields. Both buttons call back into
 * onClick, which forwards to the listener set for that button.
 */
package com.galsario.remote.rmm.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.rmm.R;
import com.galsario.remote.utils.ViewUtils;

import app.ui.binding2.CertAlertBinding;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SslCertAlertDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private final Logger LOG = LoggerFactory.getLogger("ST-SSLCertAlertDialog");
    public static final String TAG = "DIALOG_SSL_CERT_TAG";
    private static final String ARG_DATA = "DATA";
    /**
     * Listeners live only on this instance and are not part of the args, so a recreated dialog has
     * none until they are set again; its buttons then just close the dialog.
     */
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;

    private CertAlertBinding binding;

    /**
     * Each byte becomes two uppercase hex digits joined by sep, with no separator after the last;
     * {0x0A, 0xFF} with ':' gives "0A:FF", and an empty array gives an empty string.
     */
    private static String toHexString(byte[] bytes, char sep) {
        StringBuilder hexChars = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            hexChars.append(String.format("%02X", bytes[i]));
            if (i != bytes.length - 1) hexChars.append(sep);
        }

        return hexChars.toString();
    }

    @Nullable
    private SslCertDialogArgs getArgs() {
        Bundle args = getArguments();
        if (args != null) {
            return (SslCertDialogArgs) args.getSerializable(ARG_DATA);
        }
        return null;
    }

    /**
     * Digest of the certificate's DER encoding as space-separated hex; a null certificate or an
     * encoding or algorithm failure gives an empty string. A SHA-256 result has 32 bytes, so it
     * prints as 32 hex pairs with 31 spaces.
     */
    private static String fingerprint(X509Certificate cert, String algorithm) {
        final String unknown = "";
        if (cert == null) return unknown;
        try {
            byte[] bytes = cert.getEncoded();
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] hashBytes = md.digest(bytes);
            return toHexString(hashBytes, ' ');
        } catch (CertificateEncodingException | NoSuchAlgorithmException nsae) {
            return unknown;
        }
    }

    private void setupCertSpinner(final X509Certificate[] certificates) {
        // Labels are added in array order, so spinner position i is certificate i; each uses the
        // common name, or the full name when the common name is empty.
        List<String> items = new ArrayList<>();
        for (X509Certificate x509Certificate : certificates) {
            SslCertificate sslCertificate = new SslCertificate(x509Certificate);
            if (!TextUtils.isEmpty(sslCertificate.getIssuedTo().getCName())) {
                items.add(sslCertificate.getIssuedTo().getCName());
            } else {
                items.add(sslCertificate.getIssuedTo().getUName());
            }
        }
        // The platform simple spinner layouts serve both the closed item and the dropdown rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.certificateSpinner.setAdapter(adapter);
        binding.certificateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting an entry replaces all detail fields with that certificate's values.
                X509Certificate x509Certificate = certificates[position];
                showCertificate(x509Certificate);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void bindArgs(@NonNull View view, @NonNull SslCertDialogArgs args) {
        // Section visibility follows certificateHidden alone, separate from whether any
        // certificates were given.
        binding.certificateSection.setVisibility(args.certificateHidden ? View.GONE : View.VISIBLE);

        // An empty message takes the message resource; with neither the layout keeps its own text.
        if (!TextUtils.isEmpty(args.message)) {
            binding.messageText.setText(args.message);
        } else if (args.messageRes != 0) {
            binding.messageText.setText(args.messageRes);
        }

        // certificates
        if (args.certificates != null && args.certificates.length != 0) {
            // With certificates, the link-styled button reveals the spinner and its label and
            // hides itself, and the first certificate is shown at once; otherwise the button is
            // hidden and the detail fields keep the layout text.
            binding.showCertificatesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binding.spinnerLabel.setVisibility(View.VISIBLE);
                    binding.certificateSpinner.setVisibility(View.VISIBLE);
                    binding.showCertificatesButton.setVisibility(View.GONE);
                }
            });
            ViewUtils.styleAsLink(binding.showCertificatesButton);

            setupCertSpinner(args.certificates);
            showCertificate(args.certificates[0]);
        } else {
            binding.showCertificatesButton.setVisibility(View.GONE);
        }
    }

    private void showCertificate(@NonNull X509Certificate certificate) {
        SslCertificate sslx509 = new SslCertificate(certificate);
        // BigInteger.toByteArray keeps a sign byte, so serial 255 gives bytes {0x00, 0xFF} and
        // prints as "00:FF".
        String issuedTo = sslx509.getIssuedTo().getCName(),
                serialNumber = toHexString(certificate.getSerialNumber().toByteArray(), ':');
        // Issued-to and issued-by show only common names, which may be empty.
        String issuedBy = sslx509.getIssuedBy().getCName();

        // Validity dates print as day/month/year in the default time zone.
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String validNotBeforeDate = df.format(sslx509.getValidNotBeforeDate()),
                validNotAfterDate = df.format(sslx509.getValidNotAfterDate());

        String sha256Fingerprint = fingerprint(certificate, "SHA256"),
                sha1Fingerprint = fingerprint(certificate, "SHA1");

        binding.issuedToText.setText(issuedTo);
        binding.serialNumberText.setText(serialNumber);
        binding.issuedByText.setText(issuedBy);
        binding.validFromText.setText(validNotBeforeDate);
        binding.validToText.setText(validNotAfterDate);
        binding.sha256Text.setText(sha256Fingerprint);
        binding.sha1Text.setText(sha1Fingerprint);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is applied to the fragment here and to the builder in onCreateDialog; without
        // args nothing changes here and onCreateDialog throws.
        SslCertDialogArgs args = getArgs();
        if (args != null) {
            // setup dialog args
            setCancelable(args.cancelable);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.ssl_cert_alert_dialog, null);
        // The binding is kept in a field because the spinner listener and showCertificate write to
        // it after creation.
        binding = CertAlertBinding.bind(view);

        SslCertDialogArgs args = getArgs();

        // Arguments must be set, as show does; without them the dialog is not created.
        if (args == null) throw new IllegalArgumentException("SSLCertAlertDialog create with illegal argument");

        bindArgs(view, args);

        // configure the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(args.cancelable);

        // For the title and each button, a String wins over its resource id, and a resource id of
        // 0 counts as unset; with neither, no title or no button of that kind is added.
        if (args.title != null) {
            builder.setTitle(args.title);
        } else if (args.titleRes != 0) {
            builder.setTitle(args.titleRes);
        }

        if (args.negativeText != null) {
            builder.setNegativeButton(args.negativeText, this);
        } else if (args.negativeTextRes != 0) {
            builder.setNegativeButton(args.negativeTextRes, this);
        }

        if (args.positiveText != null) {
            builder.setPositiveButton(args.positiveText, this);
        } else if (args.positiveTextRes != 0) {
            builder.setPositiveButton(args.positiveTextRes, this);
        }

        // canceledOnTouchOutside defaults to false when the args never set it.
        Dialog dialog = builder.create();

        // set extra setting
        dialog.setCanceledOnTouchOutside(args.canceledOnTouchOutside);

        return dialog;
    }

    /**
     * Stored whole in the bundle, so the certificate array is serialized along with the text
     * fields; every field is optional and defaults to null, 0 or false.
     */
    public static class SslCertDialogArgs implements Serializable {
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        @StringRes
        private int titleRes;
        @StringRes
        private int messageRes;
        @StringRes
        private int positiveTextRes;
        @StringRes
        private int negativeTextRes;

        /**
         * onCreate also applies this to the fragment itself, so back press follows this flag.
         */
        private boolean cancelable;
        private boolean canceledOnTouchOutside;
        private X509Certificate[] certificates;
        private boolean certificateHidden;

        public SslCertDialogArgs setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public SslCertDialogArgs setTitleRes(@StringRes int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public SslCertDialogArgs setTitle(String title) {
            this.title = title;
            return this;
        }

        public SslCertDialogArgs setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public SslCertDialogArgs setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public SslCertDialogArgs setCertificates(X509Certificate[] certificates) {
            this.certificates = certificates;
            return this;
        }

        /**
         * Builds and returns a new fragment carrying these args; displaying it is left to the
         * caller.
         */
        public SslCertAlertDialog show() {
            SslCertAlertDialog dialog = new SslCertAlertDialog();
            Bundle args = new Bundle();
            args.putSerializable(ARG_DATA, SslCertDialogArgs.this);
            dialog.setArguments(args);
            return dialog;
        }

        public SslCertDialogArgs setCertificateHidden(boolean certificateHidden) {
            this.certificateHidden = certificateHidden;
            return this;
        }

        public SslCertDialogArgs setMessageRes(@StringRes int messageRes) {
            this.messageRes = messageRes;
            return this;
        }

        public SslCertDialogArgs setMessage(String message) {
            this.message = message;
            return this;
        }

        public SslCertDialogArgs setNegativeTextRes(@StringRes int negativeTextRes) {
            this.negativeTextRes = negativeTextRes;
            return this;
        }

        public SslCertDialogArgs setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public SslCertDialogArgs setPositiveTextRes(@StringRes int positiveTextRes) {
            this.positiveTextRes = positiveTextRes;
            return this;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive and negative buttons are routed; a missing listener makes the click do
        // nothing beyond the dialog closing itself.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, which);
                }
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE: {
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, which);
                }
                break;
            }
        }
    }

    public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }
}
