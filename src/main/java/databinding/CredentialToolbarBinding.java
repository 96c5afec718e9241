/*
 * Binds the credential_toolbar layout, which nests two sub-layouts and a list. The header and
 * actions children are found by ID and handed to their own binding classes' bind, while the
 * RecyclerView is kept as a direct reference. Lookups run in a fixed order. Any failure, whether a
 * missing child here or a missing view inside a nested layout, ends binding with an exception
 * before an instance is built.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.R;

/**
 * View binding of layout/credential_toolbar.
 */
public final class CredentialToolbarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Nested binding built from the child with ID header, so that layout's three TextViews are
     * reached through this field.
     */
    @NonNull
    public final CredentialHeaderBinding header;

    @NonNull
    public final CredentialActionsBinding actions;

    @NonNull
    public final RecyclerView credentialList;

    private CredentialToolbarBinding(@NonNull LinearLayout rootView, @NonNull CredentialHeaderBinding header, @NonNull CredentialActionsBinding actions, @NonNull RecyclerView credentialList) {
        this.rootView = rootView;
        this.header = header;
        this.actions = actions;
        this.credentialList = credentialList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CredentialToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CredentialToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent true requires a non-null parent; otherwise parent only supplies layout
        // parameters for the root.
        View root = inflater.inflate(R.layout.credential_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CredentialToolbarBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress, so a break names the child that was not found.
        int id;
        missingId: {
            id = R.id.header;
            View headerView = ViewBindings.findChildViewById(rootView, id);
            if (headerView == null) {
                break missingId;
            }
            // The header is bound before actions is looked up. If a view inside the header is
            // missing, CredentialHeaderBinding.bind throws first and names that inner ID, even
            // when actions is also absent.
            CredentialHeaderBinding header = CredentialHeaderBinding.bind(headerView);
            id = R.id.actions;
            View actionsView = ViewBindings.findChildViewById(rootView, id);
            if (actionsView == null) {
                break missingId;
            }
            // Whatever checks CredentialActionsBinding.bind makes on the actions child run here,
            // before credential_list is looked up.
            CredentialActionsBinding actions = CredentialActionsBinding.bind(actionsView);
            id = R.id.credential_list;
            RecyclerView credentialList = ViewBindings.findChildViewById(rootView, id);
            if (credentialList == null) {
                break missingId;
            }
            return new CredentialToolbarBinding((LinearLayout) rootView, header, actions, credentialList);
        }
        // Reached only by break. The message gives the full resource name of whichever of header,
        // actions or credential_list was missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
