/*
 * Binds the certificate alert's view tree, held under a ScrollView root, so the caller can fill
 * the message and the details of the certificate picked in the spinner. Callers inflate the layout
 * themselves and pass its root to bind. bind looks up twelve children one after another, throws at
 * the first absent one, and builds the binding only when all are present, so the public fields are
 * never null.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galsario.remote.rmm.AppResources;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The certificate alert: the message and the details of the chosen certificate of the chain.
 */
public final class CertAlertBinding implements ViewBinding {
    /**
     * The root is a ScrollView, unlike the LinearLayout roots of the other bindings, and getRoot
     * returns it with that type.
     */
    @NonNull
    private final ScrollView root;

    @NonNull
    public final TextView messageText;

    /**
     * A LinearLayout, so it is reachable as a container. Whether the other fields sit inside it
     * depends on the layout, since each lookup searches from the root.
     */
    @NonNull
    public final LinearLayout certificateSection;

    @NonNull
    public final TextView showCertificatesButton;

    @NonNull
    public final TextView spinnerLabel;

    /**
     * certificateSpinner is a Spinner, so the caller must give it an adapter before it shows any
     * entries.
     */
    @NonNull
    public final Spinner certificateSpinner;

    @NonNull
    public final TextView issuedToText;

    @NonNull
    public final TextView serialNumberText;

    @NonNull
    public final TextView issuedByText;

    @NonNull
    public final TextView validFromText;

    @NonNull
    public final TextView validToText;

    /**
     * sha256Text and sha1Text are separate fields, so each digest can be set or hidden on its own.
     */
    @NonNull
    public final TextView sha256Text;

    @NonNull
    public final TextView sha1Text;

    private CertAlertBinding(@NonNull ScrollView root, @NonNull TextView messageText, @NonNull LinearLayout certificateSection, @NonNull TextView showCertificatesButton, @NonNull TextView spinnerLabel, @NonNull Spinner certificateSpinner, @NonNull TextView issuedToText, @NonNull TextView serialNumberText, @NonNull TextView issuedByText, @NonNull TextView validFromText, @NonNull TextView validToText, @NonNull TextView sha256Text, @NonNull TextView sha1Text) {
        this.root = root;
        this.messageText = messageText;
        this.certificateSection = certificateSection;
        this.showCertificatesButton = showCertificatesButton;
        this.spinnerLabel = spinnerLabel;
        this.certificateSpinner = certificateSpinner;
        this.issuedToText = issuedToText;
        this.serialNumberText = serialNumberText;
        this.issuedByText = issuedByText;
        this.validFromText = validFromText;
        this.validToText = validToText;
        this.sha256Text = sha256Text;
        this.sha1Text = sha1Text;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    @NonNull
    public static CertAlertBinding bind(@NonNull View rootView) {
        int id;
        // Every lookup searches the whole tree below rootView, so the order only decides which
        // missing id is reported. A tree lacking both spinner_label and sha1_text reports
        // spinner_label, because that lookup comes first and throws.
        id = AppResources.IdRes.message_text;
        TextView messageText = ViewBindings.findChildViewById(rootView, id);
        if (messageText == null) {
            // The message is built only on failure. getResourceName turns the int id into its
            // package:id/entry name, and would instead throw Resources.NotFoundException for an id
            // the resources do not know.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = AppResources.IdRes.certificate_section;
        LinearLayout certificateSection = ViewBindings.findChildViewById(rootView, id);
        if (certificateSection == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = AppResources.IdRes.show_certificates_button;
        TextView showCertificatesButton = ViewBindings.findChildViewById(rootView, id);
        if (showCertificatesButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = AppResources.IdRes.spinner_label;
        TextView spinnerLabel = ViewBindings.findChildViewById(rootView, id);
        if (spinnerLabel == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = AppResources.IdRes.certificate_spinner;
        // The Spinner type is checked at this assignment through the generic return, so a view
        // with this id that is not a Spinner throws ClassCastException rather than the
        // missing-view message.
        Spinner certificateSpinner = ViewBindings.findChildViewById(rootView, id);
        if (certificateSpinner == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = AppResources.IdRes.issued_to_text;
        TextView issuedToText = ViewBindings.findChildViewById(rootView, id);
        if (issuedToText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = AppResources.IdRes.serial_number_text;
        TextView serialNumberText = ViewBindings.findChildViewById(rootView, id);
        if (serialNumberText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = AppResources.IdRes.issued_by_text;
        TextView issuedByText = ViewBindings.findChildViewById(rootView, id);
        if (issuedByText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = AppResources.IdRes.valid_from_text;
        TextView validFromText = ViewBindings.findChildViewById(rootView, id);
        if (validFromText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = AppResources.IdRes.valid_to_text;
        TextView validToText = ViewBindings.findChildViewById(rootView, id);
        if (validToText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = AppResources.IdRes.sha256_text;
        TextView sha256Text = ViewBindings.findChildViewById(rootView, id);
        if (sha256Text == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = AppResources.IdRes.sha1_text;
        TextView sha1Text = ViewBindings.findChildViewById(rootView, id);
        if (sha1Text == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        // The ScrollView cast is the final check; a tree with all twelve children under any other
        // root class throws ClassCastException after every lookup has run.
        return new CertAlertBinding((ScrollView) rootView, messageText, certificateSection, showCertificatesButton, spinnerLabel, certificateSpinner, issuedToText, serialNumberText, issuedByText, validFromText, validToText, sha256Text, sha1Text);
    }
}
