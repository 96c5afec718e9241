/*
 * Binds the grid_text layout: a TextView label and a GridView inside a LinearLayout root, which is
 * also exposed as content. inflate and bind share one path, with bind doing the id lookups and
 * throwing on the first missing view. Since content is just the cast root, only two ids are
 * checked.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.AppResources;

public final class GridTextBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Same object as the root returned by getRoot, not a separate child.
     */
    @NonNull
    public final LinearLayout content;

    @NonNull
    public final TextView label;

    @NonNull
    public final GridView grid;

    private GridTextBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout content, @NonNull TextView label,
            @NonNull GridView grid) {
        this.rootView = rootView;
        this.content = content;
        this.label = label;
        this.grid = grid;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GridTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GridTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent only supplies layout params during inflation; the tree is attached by the addView
        // below when requested, which requires a non-null parent.
        View root = inflater.inflate(AppResources.Layouts.grid_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GridTextBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // Cast before any lookup, so a root that is not a LinearLayout throws
            // ClassCastException before a missing child can be reported.
            LinearLayout content = (LinearLayout) rootView;
            id = AppResources.Ids.grid_text_label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            id = AppResources.Ids.grid_text_grid;
            GridView grid = ViewBindings.findChildViewById(rootView, id);
            if (grid == null) {
                break missingId;
            }

            return new GridTextBinding((LinearLayout) rootView, content, label, grid);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
