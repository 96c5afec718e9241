/*
 * Wraps an inflated frame_container tree whose root FrameLayout is also exposed as the container
 * field. The inflate overloads load the layout and pass its root to bind, which needs no child
 * lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.resource.AppResources;

/**
 * Layout binding for frame_container
 */
public final class FrameContainerBinding implements ViewBinding {
    @NonNull private final FrameLayout root;
    /**
     * Refers to the very same FrameLayout as root, since bind passes rootView for both.
     */
    @NonNull public final FrameLayout container;

    private FrameContainerBinding( @NonNull FrameLayout root,
    @NonNull FrameLayout container) {
        this.root = root;
        this.container = container;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static FrameContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrameContainerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(AppResources.IdIds.frame_container, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrameContainerBinding bind(@NonNull View rootView) {
        // This explicit check gives a NullPointerException labelled rootView even though the
        // parameter is marked non-null.
        if(rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root that is not a FrameLayout fails this cast with ClassCastException.
        FrameLayout root = (FrameLayout) rootView;        
        return new FrameContainerBinding(root, root);
    }
}
