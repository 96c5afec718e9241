/*
 * Wraps a relative-layout view holding one required image and exposes the image and the layout.
 * Bind looks up only the image id. It reuses the root RelativeLayout as contentLayout, so getRoot
 * and contentLayout return the same object. The inflate overloads load
 * AppResources.MenuRes.image_relative, optionally attach it, and then bind.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.rmm.AppResources;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageRelativeBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final ImageView iconImage;

    /**
     * Refers to the same RelativeLayout as root, not a separate child.
     */
    @NonNull
    public final RelativeLayout contentLayout;

    private ImageRelativeBinding(
            @NonNull RelativeLayout root,
            @NonNull ImageView iconImage,
            @NonNull RelativeLayout contentLayout
    ) {
        this.root = root;
        this.iconImage = iconImage;
        this.contentLayout = contentLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static ImageRelativeBinding bind(@NonNull View rootView) {
        // Only one child is required, so a single null check replaces the nested chain used
        // elsewhere.
        int id = AppResources.IdRes.image;
        ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (iconImage == null) {
            // The message names the image resource, the only id this method searches for.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // Throws ClassCastException if the inflated root is not a RelativeLayout.
        RelativeLayout root = (RelativeLayout) rootView;
        // root is passed twice: once as the binding's root and once as contentLayout.
        return new ImageRelativeBinding(root, iconImage, root);
    }

    @NonNull
    public static ImageRelativeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageRelativeBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent only provides layout parameters during inflation; attaching is done
        // separately.
        View root = inflater.inflate(AppResources.MenuRes.image_relative, parent, false);
        // Requires a non-null parent when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
