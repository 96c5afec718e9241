/*
 * Wraps an inflated item_container tree, exposing only its LinearLayout root. The inflate
 * overloads load the layout and pass its root to bind, which checks for null and casts without
 * searching for children.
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
 * Layout binding for item_container
 */
public final class ItemContainerBinding implements ViewBinding {
    @NonNull private final LinearLayout root;

    private ItemContainerBinding( @NonNull LinearLayout root) {
        this.root = root;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ItemContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true adds the root to parent, which must then be non-null; parent still goes
     * to the inflater so the root's layout params come from it.
     */
    @NonNull
    public static ItemContainerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(AppResources.IdIds.item_container, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemContainerBinding bind(@NonNull View rootView) {
        if(rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root of any other view type fails here with ClassCastException.
        LinearLayout root = (LinearLayout) rootView;        
        return new ItemContainerBinding(root);
    }
}
