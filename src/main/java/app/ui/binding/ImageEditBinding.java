/*
 * Binds the image_edit layout, an EditText with an ImageView on each side and a TextView label
 * under a LinearLayout root. Inflating creates the tree and passes it to bind, which looks up the
 * four children in field order and throws with the name of the first id not found. The ids
 * edit_text and edit_label carry no layout prefix, and SpinnerGridBinding looks up the same two
 * ids within its own root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.AppResources;

public final class ImageEditBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView leftImage;

    @NonNull
    public final EditText editText;

    @NonNull
    public final ImageView rightImage;

    @NonNull
    public final TextView label;

    private ImageEditBinding(@NonNull LinearLayout rootView, @NonNull ImageView leftImage, @NonNull EditText editText,
            @NonNull ImageView rightImage, @NonNull TextView label) {
        this.rootView = rootView;
        this.leftImage = leftImage;
        this.editText = editText;
        this.rightImage = rightImage;
        this.label = label;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageEditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(AppResources.Layouts.image_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageEditBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // Order matters only for the error: left image, edit text, right image, label; e.g. with
        // both images missing the message names image_edit_left_image.
        missingId: {
            id = AppResources.Ids.image_edit_left_image;
            ImageView leftImage = ViewBindings.findChildViewById(rootView, id);
            if (leftImage == null) {
                break missingId;
            }

            id = AppResources.Ids.edit_text;
            EditText editText = ViewBindings.findChildViewById(rootView, id);
            if (editText == null) {
                break missingId;
            }

            id = AppResources.Ids.image_edit_right_image;
            ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
            if (rightImage == null) {
                break missingId;
            }

            id = AppResources.Ids.edit_label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            // The root is cast only after all four children are found; a root that is not a
            // LinearLayout then fails with ClassCastException.
            return new ImageEditBinding((LinearLayout) rootView, leftImage, editText, rightImage, label);
        }
        // id holds the last id assigned before the break, which is the one whose lookup returned
        // null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
