/*
 * Binds the credential_chooser layout: one CheckedTextView option and two TextView items are found
 * under the LinearLayout root and kept in final fields. Creation always goes through bind,
 * directly or after inflate, which checks view_only_option, then read_write_item, then
 * read_only_item, and throws NullPointerException naming the first missing one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.R;

/**
 * View binding of layout/credential_chooser.
 */
public final class CredentialChooserBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CheckedTextView viewOnlyOption;

    @NonNull
    public final TextView readWriteItem;

    @NonNull
    public final TextView readOnlyItem;

    private CredentialChooserBinding(@NonNull LinearLayout rootView, @NonNull CheckedTextView viewOnlyOption, @NonNull TextView readWriteItem, @NonNull TextView readOnlyItem) {
        this.rootView = rootView;
        this.viewOnlyOption = viewOnlyOption;
        this.readWriteItem = readWriteItem;
        this.readOnlyItem = readOnlyItem;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CredentialChooserBinding inflate(@NonNull LayoutInflater inflater) {
        // Returns an unattached view with no parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CredentialChooserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching is done here rather than by inflate, so bind always receives the inflated
        // layout root and not the parent it was added to.
        View root = inflater.inflate(R.layout.credential_chooser, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CredentialChooserBinding bind(@NonNull View rootView) {
        int id;
        // If view_only_option is found but read_write_item is not, the break leaves id at
        // read_write_item's id, and read_only_item is never looked up.
        missingId: {
            id = R.id.view_only_option;
            CheckedTextView viewOnlyOption = ViewBindings.findChildViewById(rootView, id);
            if (viewOnlyOption == null) {
                break missingId;
            }
            id = R.id.read_write_item;
            TextView readWriteItem = ViewBindings.findChildViewById(rootView, id);
            if (readWriteItem == null) {
                break missingId;
            }
            id = R.id.read_only_item;
            TextView readOnlyItem = ViewBindings.findChildViewById(rootView, id);
            if (readOnlyItem == null) {
                break missingId;
            }
            // The cast holds only when the layout's root is a LinearLayout.
            return new CredentialChooserBinding((LinearLayout) rootView, viewOnlyOption, readWriteItem, readOnlyItem);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
