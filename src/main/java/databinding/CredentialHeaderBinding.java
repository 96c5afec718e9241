/*
 * Ties the credential_header layout to typed view references. inflate builds the view tree from
 * the layout resource and hands its root to bind. bind looks up three required TextViews by ID and
 * wraps them, with the root, in one immutable binding. bind also works on a tree inflated
 * elsewhere, as CredentialToolbarBinding does with its header child.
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
 * View binding of layout/credential_header.
 */
public final class CredentialHeaderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView credentialSection;

    @NonNull
    public final TextView audioItem;

    @NonNull
    public final TextView micItem;

    private CredentialHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView credentialSection, @NonNull TextView audioItem, @NonNull TextView micItem) {
        this.rootView = rootView;
        this.credentialSection = credentialSection;
        this.audioItem = audioItem;
        this.micItem = micItem;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CredentialHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CredentialHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent while attachToParent is false lets the parent supply layout parameters
        // for the root's layout attributes, and the next lines decide whether to attach. parent
        // must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.credential_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CredentialHeaderBinding bind(@NonNull View rootView) {
        // id always holds the ID of the lookup in progress, so a break out of the labelled block
        // leaves it naming the view that was missing. The lookups run credential_section, then
        // audio_item, then mic_item, and stop at the first miss.
        int id;
        missingId: {
            id = R.id.credential_section;
            TextView credentialSection = ViewBindings.findChildViewById(rootView, id);
            if (credentialSection == null) {
                break missingId;
            }
            id = R.id.audio_item;
            TextView audioItem = ViewBindings.findChildViewById(rootView, id);
            if (audioItem == null) {
                break missingId;
            }
            id = R.id.mic_item;
            TextView micItem = ViewBindings.findChildViewById(rootView, id);
            if (micItem == null) {
                break missingId;
            }
            // The cast requires the layout's root to be a LinearLayout; any other root type fails
            // here with ClassCastException.
            return new CredentialHeaderBinding((LinearLayout) rootView, credentialSection, audioItem, micItem);
        }
        // Reached only after a break. getResourceName gives the full package:type/entry name, so a
        // missing audio_item yields a message ending in id/audio_item.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
