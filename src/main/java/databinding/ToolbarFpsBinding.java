/*
 * Wraps an inflated toolbar_fps layout so callers reach its action button and fps list as typed
 * fields. Both inflate overloads lead to bind, which looks up each required child by ID and builds
 * the binding only when every one is found.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.R;

/**
 * View binding of layout/toolbar_fps.
 */
public final class ToolbarFpsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView actionButton;

    @NonNull
    public final RecyclerView fpsList;

    private ToolbarFpsBinding(@NonNull LinearLayout rootView, @NonNull TextView actionButton, @NonNull RecyclerView fpsList) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.fpsList = fpsList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarFpsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarFpsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is told not to attach, so it returns the layout's own root rather than the
        // parent. When attachToParent is true the root is added by hand, which needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.toolbar_fps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarFpsBinding bind(@NonNull View rootView) {
        // id always holds the ID just looked up, so a break from the labeled block leaves it
        // naming the first missing view for the exception.
        int id;
        missingId: {
            id = R.id.action_button;
            TextView actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }
            id = R.id.fps_list;
            RecyclerView fpsList = ViewBindings.findChildViewById(rootView, id);
            if (fpsList == null) {
                break missingId;
            }
            // The root must be the layout's LinearLayout, or this cast throws ClassCastException.
            return new ToolbarFpsBinding((LinearLayout) rootView, actionButton, fpsList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
