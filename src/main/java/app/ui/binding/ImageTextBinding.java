/*
 * Binds the image_text layout: a TextView between two ImageViews and a nested LinearLayout
 * container, all under a LinearLayout root. The inflate overloads build the tree and call bind,
 * which resolves each child by id in a fixed order. It throws a NullPointerException naming the
 * first missing one, so every public field is non-null on a returned binding. Unlike in
 * ButtonProgressBinding, container here is a separate child found by its own id, not the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.AppResources;

public final class ImageTextBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView label;

    @NonNull
    public final ImageView leftImage;

    @NonNull
    public final ImageView rightImage;

    @NonNull
    public final LinearLayout container;

    private ImageTextBinding(@NonNull LinearLayout rootView, @NonNull TextView label, @NonNull ImageView leftImage,
            @NonNull ImageView rightImage, @NonNull LinearLayout container) {
        this.rootView = rootView;
        this.label = label;
        this.leftImage = leftImage;
        this.rightImage = rightImage;
        this.container = container;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent is used for layout params only; attaching, if asked, is the addView below, which
        // needs a non-null parent.
        View root = inflater.inflate(AppResources.Layouts.image_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageTextBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // Checked in the order label, left image, right image, container; with the label and
        // container both absent the message names image_text_label.
        missingId: {
            id = AppResources.Ids.image_text_label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            id = AppResources.Ids.image_text_left_image;
            ImageView leftImage = ViewBindings.findChildViewById(rootView, id);
            if (leftImage == null) {
                break missingId;
            }

            id = AppResources.Ids.image_text_right_image;
            ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
            if (rightImage == null) {
                break missingId;
            }

            id = AppResources.Ids.image_text_container;
            LinearLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            // Casting the root last means every child lookup succeeds or reports before a wrong
            // root type raises ClassCastException.
            return new ImageTextBinding((LinearLayout) rootView, label, leftImage, rightImage, container);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
