/*
 * Wraps an inflated constraint-layout view and caches its icon image and caption text in final
 * fields, so callers reach them without repeated lookups. The inflate overloads load the layout
 * from AppResources.MenuRes.constraint_icon, optionally add it to a parent, and then pass the root
 * to bind. Bind finds each child by id in a fixed order and fails on the first one it cannot find.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galsario.remote.rmm.AppResources;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ConstraintIconBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView captionText;

    /**
     * Private, so every instance comes from bind, which has already checked that each view is
     * non-null.
     */
    private ConstraintIconBinding(
            @NonNull ConstraintLayout root,
            @NonNull ImageView iconImage,
            @NonNull TextView captionText
    ) {
        this.root = root;
        this.iconImage = iconImage;
        this.captionText = captionText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ConstraintIconBinding bind(@NonNull View rootView) {
        // Holds the id of the child currently being looked up, so when the chain stops it names
        // the first missing view.
        int id;

        id = AppResources.IdRes.icon;
        // The cast throws ClassCastException if the view found under this id is not an ImageView.
        ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (iconImage != null) {
            id = AppResources.IdRes.caption_text;
            TextView captionText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (captionText != null) {
                return new ConstraintIconBinding((ConstraintLayout) rootView, iconImage, captionText);
            }
        }

        // Reached only after a null lookup; e.g. if icon is found but caption_text is not, id
        // still holds caption_text and that resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ConstraintIconBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConstraintIconBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent is passed only to supply layout parameters (attach is false); attaching, if
        // asked for, happens on the next line.
        View root = inflater.inflate(AppResources.MenuRes.constraint_icon, parent, false);
        // With attachToParent true, parent must be non-null or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
