/*
 * Wraps a horizontal row layout with an icon and a title and exposes both as final fields. The
 * inflate overloads load AppResources.MenuRes.icon_row, optionally attach it to a parent, and bind
 * the result. Bind looks up row_icon and then icon_title, and it throws naming the first of the
 * two that is missing.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.rmm.AppResources;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class IconRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView titleText;

    /**
     * Private, so every instance has passed bind's null checks.
     */
    private IconRowBinding(
            @NonNull LinearLayout root,
            @NonNull ImageView iconImage,
            @NonNull TextView titleText
    ) {
        this.root = root;
        this.iconImage = iconImage;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static IconRowBinding bind(@NonNull View rootView) {
        // Carries the id being searched, so the failure path can name the missing view.
        int id;

        // The row's icon id is row_icon, distinct from the icon id used by the form and constraint
        // layouts.
        id = AppResources.IdRes.row_icon;
        ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (iconImage != null) {
            id = AppResources.IdRes.icon_title;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                // The root is cast to LinearLayout; another root type throws ClassCastException.
                return new IconRowBinding((LinearLayout) rootView, iconImage, titleText);
            }
        }

        // E.g. if row_icon is found but icon_title is not, id is icon_title here and its resource
        // name is reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static IconRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IconRowBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflates unattached so parent only contributes layout parameters; adding happens below
        // on request.
        View root = inflater.inflate(AppResources.MenuRes.icon_row, parent, false);
        // attachToParent true needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
