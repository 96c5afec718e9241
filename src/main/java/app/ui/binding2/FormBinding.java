/*
 * Binds a scrolling form layout with thirteen required children: title, name and email and
 * password inputs, the name's input layout, two checked options, an icon, two buttons, status and
 * footer text, and an action row. Inflation loads AppResources.MenuRes.form, may attach it to a
 * parent, and always finishes in bind. Bind resolves the children one after another through nested
 * null checks. It builds the binding only when every one is present, and otherwise it throws
 * naming the first absent id. The fields are final and public, so they stay fixed to the views
 * found at bind time.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.galsario.remote.rmm.AppResources;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FormBinding implements ViewBinding {
    @NonNull
    private final ScrollView root;

    @NonNull
    public final Button primaryButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final CheckedTextView optionCheck;

    @NonNull
    public final EditText nameInput;

    /**
     * Holds the material TextInputLayout found under name_layout, stored apart from the EditText
     * found under name_input.
     */
    @NonNull
    public final TextInputLayout nameLayout;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final Button secondaryButton;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final LinearLayout actionRow;

    @NonNull
    public final EditText emailInput;

    /**
     * Bound to the shared id check, read here as a CheckedTextView; InputRowBinding reads the same
     * id name as a CheckBox in its own layout.
     */
    @NonNull
    public final CheckedTextView rememberCheck;

    @NonNull
    public final EditText passwordInput;

    @NonNull
    public final TextView footerText;

    /**
     * Private; the parameter order must match the argument order used in bind, since several
     * neighbours share a type and a swap would still compile.
     */
    private FormBinding(
            @NonNull ScrollView root,
            @NonNull Button primaryButton,
            @NonNull TextView titleText,
            @NonNull CheckedTextView optionCheck,
            @NonNull EditText nameInput,
            @NonNull TextInputLayout nameLayout,
            @NonNull ImageView iconImage,
            @NonNull Button secondaryButton,
            @NonNull TextView statusText,
            @NonNull LinearLayout actionRow,
            @NonNull EditText emailInput,
            @NonNull CheckedTextView rememberCheck,
            @NonNull EditText passwordInput,
            @NonNull TextView footerText
    ) {
        this.root = root;
        this.primaryButton = primaryButton;
        this.titleText = titleText;
        this.optionCheck = optionCheck;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
        this.iconImage = iconImage;
        this.secondaryButton = secondaryButton;
        this.statusText = statusText;
        this.actionRow = actionRow;
        this.emailInput = emailInput;
        this.rememberCheck = rememberCheck;
        this.passwordInput = passwordInput;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    @NonNull
    public static FormBinding bind(@NonNull View rootView) {
        // Reassigned before each lookup so that, after the nested chain exits, it identifies the
        // view whose lookup returned null.
        int id;

        id = AppResources.IdRes.primary_button;
        // Each cast assumes the layout's view type; a mismatch throws ClassCastException before
        // any missing-view check.
        Button primaryButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (primaryButton != null) {
            // The title comes from the id form_title, not a generic title id.
            id = AppResources.IdRes.form_title;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                id = AppResources.IdRes.option_check;
                CheckedTextView optionCheck = (CheckedTextView) ViewBindings.findChildViewById(rootView, id);
                if (optionCheck != null) {
                    id = AppResources.IdRes.name_input;
                    EditText nameInput = (EditText) ViewBindings.findChildViewById(rootView, id);
                    if (nameInput != null) {
                        id = AppResources.IdRes.name_layout;
                        TextInputLayout nameLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
                        if (nameLayout != null) {
                            // Uses the plain icon id, the same name ConstraintIconBinding looks up
                            // in its own layout.
                            id = AppResources.IdRes.icon;
                            ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                            if (iconImage != null) {
                                id = AppResources.IdRes.secondary_button;
                                Button secondaryButton = (Button) ViewBindings.findChildViewById(rootView, id);
                                if (secondaryButton != null) {
                                    id = AppResources.IdRes.status_text;
                                    TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (statusText != null) {
                                        id = AppResources.IdRes.action_row;
                                        LinearLayout actionRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                        if (actionRow != null) {
                                            id = AppResources.IdRes.email_input;
                                            EditText emailInput = (EditText) ViewBindings.findChildViewById(rootView, id);
                                            if (emailInput != null) {
                                                // Looks up check, not a remember-specific id, and
                                                // casts it to CheckedTextView.
                                                id = AppResources.IdRes.check;
                                                CheckedTextView rememberCheck = (CheckedTextView) ViewBindings.findChildViewById(rootView, id);
                                                if (rememberCheck != null) {
                                                    id = AppResources.IdRes.password_input;
                                                    EditText passwordInput = (EditText) ViewBindings.findChildViewById(rootView, id);
                                                    if (passwordInput != null) {
                                                        // The last lookup; only when it succeeds are all
                                                        // thirteen children known non-null.
                                                        id = AppResources.IdRes.footer_text;
                                                        TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                        if (footerText != null) {
                                                            // The root itself must be a ScrollView or this cast
                                                            // throws.
                                                            return new FormBinding((ScrollView) rootView, primaryButton, titleText, optionCheck, nameInput, nameLayout, iconImage, secondaryButton, statusText, actionRow, emailInput, rememberCheck, passwordInput, footerText);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // E.g. if the first ten lookups succeed and check is absent, id holds check, and the
        // message names that resource, not password_input or footer_text, which were never
        // searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FormBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FormBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent only supplies layout parameters here; attachment is handled explicitly
        // afterwards.
        View root = inflater.inflate(AppResources.MenuRes.form, parent, false);
        // A true flag with a null parent throws on addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
