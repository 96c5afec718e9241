/*
 * Wraps an inflated plain_container tree, exposing only its LinearLayout root. The inflate
 * overloads load the layout and pass its root to bind, which checks for null and casts without any
 * child lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.resource.AppResources;

/**
 * Layout binding for plain_container
 */
public final class PlainContainerBinding implements ViewBinding {
    @NonNull private final LinearLayout root;

    private PlainContainerBinding( @NonNull LinearLayout root) {
        this.root = root;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static PlainContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is added to parent only when attachToParent is true, which then needs a non-null
     * parent; passing parent to the inflater still gives the root its layout params.
     */
    @NonNull
    public static PlainContainerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(AppResources.IdIds.plain_container, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PlainContainerBinding bind(@NonNull View rootView) {
        // Explicit null check yields a NullPointerException labelled rootView despite the non-null
        // annotation.
        if(rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root that is not a LinearLayout fails this cast with ClassCastException.
        LinearLayout root = (LinearLayout) rootView;        
        return new PlainContainerBinding(root);
    }
}
