/*
 * Binds the credential_actions layout: seven required TextViews, from userNameText through
 * credentialsItem, are found under the LinearLayout root and stored in public final fields. Both
 * inflate forms delegate to bind, so the same checks apply whether the view was just inflated or
 * came from elsewhere. bind tries the ids one after another and fails fast with a
 * NullPointerException carrying the resource name of the first view absent, so no binding is built
 * with a null field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.R;

/**
 * View binding of layout/credential_actions.
 */
public final class CredentialActionsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView userNameText;

    @NonNull
    public final TextView viewOnlyBadge;

    @NonNull
    public final TextView viewOnlyItem;

    @NonNull
    public final TextView clipboardItem;

    @NonNull
    public final TextView keyboardItem;

    @NonNull
    public final TextView fileTransferItem;

    @NonNull
    public final TextView credentialsItem;

    private CredentialActionsBinding(@NonNull LinearLayout rootView, @NonNull TextView userNameText, @NonNull TextView viewOnlyBadge, @NonNull TextView viewOnlyItem, @NonNull TextView clipboardItem, @NonNull TextView keyboardItem, @NonNull TextView fileTransferItem, @NonNull TextView credentialsItem) {
        this.rootView = rootView;
        this.userNameText = userNameText;
        this.viewOnlyBadge = viewOnlyBadge;
        this.viewOnlyItem = viewOnlyItem;
        this.clipboardItem = clipboardItem;
        this.keyboardItem = keyboardItem;
        this.fileTransferItem = fileTransferItem;
        this.credentialsItem = credentialsItem;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CredentialActionsBinding inflate(@NonNull LayoutInflater inflater) {
        // Leaves the inflated view detached and without layout params derived from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CredentialActionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent with false lets its LayoutParams type be used for the root without
        // attaching it; when attachToParent is true, parent must not be null, because addView is
        // called on it below.
        View root = inflater.inflate(R.layout.credential_actions, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CredentialActionsBinding bind(@NonNull View rootView) {
        int id;
        // Labeled block used as a forward jump: every failed lookup breaks out to the error path
        // after it, and the only normal exit is the return inside.
        missingId: {
            id = R.id.user_name_text;
            TextView userNameText = ViewBindings.findChildViewById(rootView, id);
            if (userNameText == null) {
                break missingId;
            }
            id = R.id.view_only_badge;
            TextView viewOnlyBadge = ViewBindings.findChildViewById(rootView, id);
            if (viewOnlyBadge == null) {
                break missingId;
            }
            id = R.id.view_only_item;
            TextView viewOnlyItem = ViewBindings.findChildViewById(rootView, id);
            if (viewOnlyItem == null) {
                break missingId;
            }
            id = R.id.clipboard_item;
            TextView clipboardItem = ViewBindings.findChildViewById(rootView, id);
            if (clipboardItem == null) {
                break missingId;
            }
            id = R.id.keyboard_item;
            TextView keyboardItem = ViewBindings.findChildViewById(rootView, id);
            if (keyboardItem == null) {
                break missingId;
            }
            id = R.id.file_transfer_item;
            TextView fileTransferItem = ViewBindings.findChildViewById(rootView, id);
            if (fileTransferItem == null) {
                break missingId;
            }
            id = R.id.credentials_item;
            TextView credentialsItem = ViewBindings.findChildViewById(rootView, id);
            if (credentialsItem == null) {
                break missingId;
            }
            // The cast throws ClassCastException unless rootView is a LinearLayout, so the layout
            // root itself must be passed.
            return new CredentialActionsBinding((LinearLayout) rootView, userNameText, viewOnlyBadge, viewOnlyItem, clipboardItem, keyboardItem, fileTransferItem, credentialsItem);
        }
        // getResourceName gives the full package:type/entry form, so the message names exactly
        // which id is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
