/*
 * Wraps the credential_item layout, whose root is itself a CheckedTextView, so binding needs no ID
 * lookup and can never report a missing view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import res.R;

/**
 * View binding of layout/credential_item.
 */
public final class CredentialItemBinding implements ViewBinding {
    @NonNull
    private final CheckedTextView rootView;

    /**
     * Refers to the same object as rootView, because the root is the only view in this layout.
     */
    @NonNull
    public final CheckedTextView itemText;

    private CredentialItemBinding(@NonNull CheckedTextView rootView, @NonNull CheckedTextView itemText) {
        this.rootView = rootView;
        this.itemText = itemText;
    }

    @Override
    @NonNull
    public CheckedTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static CredentialItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CredentialItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // With attachToParent true, parent must be non-null; with false, parent only supplies
        // layout parameters for the inflated root.
        View root = inflater.inflate(R.layout.credential_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CredentialItemBinding bind(@NonNull View rootView) {
        // The root is cast directly, so a view of any other type fails with ClassCastException
        // rather than a missing-view message.
        CheckedTextView itemText = (CheckedTextView) rootView;
        return new CredentialItemBinding((CheckedTextView) rootView, itemText);
    }
}
