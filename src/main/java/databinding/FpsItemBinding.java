/*
 * Binds the fps_item layout, a LinearLayout row holding a CheckedTextView and a label TextView.
 * inflate builds the row from the resource, and bind looks up both children by ID, throwing if
 * either is absent, so every binding holds all three views.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.R;

/**
 * View binding of layout/fps_item.
 */
public final class FpsItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Found below the root by ID, unlike the single-view layouts whose root is itself the
     * CheckedTextView.
     */
    @NonNull
    public final CheckedTextView fpsCheck;

    @NonNull
    public final TextView fpsLabel;

    private FpsItemBinding(@NonNull LinearLayout rootView, @NonNull CheckedTextView fpsCheck, @NonNull TextView fpsLabel) {
        this.rootView = rootView;
        this.fpsCheck = fpsCheck;
        this.fpsLabel = fpsLabel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FpsItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FpsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent true requires a non-null parent; otherwise parent only supplies layout
        // parameters.
        View root = inflater.inflate(R.layout.fps_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FpsItemBinding bind(@NonNull View rootView) {
        // There are only two lookups. If fps_check is missing, fps_label is never searched and the
        // message names fps_check.
        int id;
        missingId: {
            id = R.id.fps_check;
            CheckedTextView fpsCheck = ViewBindings.findChildViewById(rootView, id);
            if (fpsCheck == null) {
                break missingId;
            }
            id = R.id.fps_label;
            TextView fpsLabel = ViewBindings.findChildViewById(rootView, id);
            if (fpsLabel == null) {
                break missingId;
            }
            // The cast requires the row's root to be a LinearLayout; any other type fails with
            // ClassCastException.
            return new FpsItemBinding((LinearLayout) rootView, fpsCheck, fpsLabel);
        }
        // getResourceName turns the numeric ID back into its package:id/name form for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
