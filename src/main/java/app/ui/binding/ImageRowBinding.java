/*
 * Binds a layout whose LinearLayout root holds four ImageViews and a TextView, all required. The
 * inflate methods inflate the layout and defer to bind, which resolves each child once in a fixed
 * order and stores it in a final field. The first missing child aborts binding with an exception
 * naming it. The row field is not looked up; it is the root view itself.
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

public final class ImageRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView firstImage;

    @NonNull
    public final ImageView secondImage;

    @NonNull
    public final ImageView thirdImage;

    @NonNull
    public final ImageView fourthImage;

    /**
     * Same object as the private root returned by getRoot.
     */
    @NonNull
    public final LinearLayout row;

    @NonNull
    public final TextView label;

    private ImageRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView firstImage,
                            @NonNull ImageView secondImage, @NonNull ImageView thirdImage, @NonNull ImageView fourthImage,
                            @NonNull LinearLayout row, @NonNull TextView label) {
        this.rootView = rootView;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
        this.fourthImage = fourthImage;
        this.row = row;
        this.label = label;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                          boolean attachToParent) {
        // Attach is always false so inflate returns the layout root; the parent only provides
        // layout params, and attaching happens below.
        View root = inflater.inflate(AppResources.IdIds.image_row, parent, false);
        // A null parent with attachToParent true fails at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageRowBinding bind(@NonNull View view) {
        // Breaks out with the id of the first required child that is missing.
        int id;
        // Lookups run from image one to image four and then the label, so a layout missing both
        // the second image and the label reports the second image's id.
        missingId: {
            id = AppResources.MenuIds.row_first_image;
            ImageView firstImage = ViewBindings.findChildViewById(view, id);
            if (firstImage == null) {
                break missingId;
            }

            id = AppResources.MenuIds.row_second_image;
            ImageView secondImage = ViewBindings.findChildViewById(view, id);
            if (secondImage == null) {
                break missingId;
            }

            id = AppResources.MenuIds.row_third_image;
            ImageView thirdImage = ViewBindings.findChildViewById(view, id);
            if (thirdImage == null) {
                break missingId;
            }

            id = AppResources.MenuIds.row_fourth_image;
            ImageView fourthImage = ViewBindings.findChildViewById(view, id);
            if (fourthImage == null) {
                break missingId;
            }

            // No lookup and no change to id happen here. A root that is not a LinearLayout throws
            // ClassCastException at this cast, before the label is ever checked.
            LinearLayout row = (LinearLayout) view;

            id = AppResources.MenuIds.row_label;
            TextView label = ViewBindings.findChildViewById(view, id);
            if (label == null) {
                break missingId;
            }

            return new ImageRowBinding((LinearLayout) view, firstImage, secondImage, thirdImage,
                    fourthImage, row, label);
        }
        // getResourceName turns the id into its resource name for the message, and throws
        // Resources.NotFoundException if the id has none.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
