/*
 * Wraps an inflated simple_row tree, exposing only its LinearLayout root; bind searches for no
 * children.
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
 * Layout binding for simple_row
 */
public final class SimpleRowBinding implements ViewBinding {
    @NonNull private final LinearLayout root;

    private SimpleRowBinding( @NonNull LinearLayout root) {
        this.root = root;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static SimpleRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is added to parent only when attachToParent is true, which then needs a non-null
     * parent; parent still goes to the inflater so the root gets layout params from it.
     */
    @NonNull
    public static SimpleRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(AppResources.IdIds.simple_row, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SimpleRowBinding bind(@NonNull View rootView) {
        // Explicit null check yields a NullPointerException labelled rootView even though the
        // parameter is annotated non-null.
        if(rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root of another view type fails this cast with ClassCastException.
        LinearLayout root = (LinearLayout) rootView;        
        return new SimpleRowBinding(root);
    }
}
