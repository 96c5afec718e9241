/*
 * Binds the monitor_toolbar layout. The controls child is found by ID and bound through
 * MonitorControlsBinding.bind, while a RecyclerView list and a visibility TextView are kept as
 * direct references. All three IDs are required. A missing one, or a missing view inside the
 * controls sub-layout, throws before the binding exists.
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
 * View binding of layout/monitor_toolbar.
 */
public final class MonitorBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Nested binding whose five views come from MonitorControlsBinding.bind on the controls child.
     */
    @NonNull
    public final MonitorControlsBinding controls;

    @NonNull
    public final RecyclerView monitorList;

    @NonNull
    public final TextView visibility;

    private MonitorBinding(@NonNull LinearLayout rootView, @NonNull MonitorControlsBinding controls, @NonNull RecyclerView monitorList, @NonNull TextView visibility) {
        this.rootView = rootView;
        this.controls = controls;
        this.monitorList = monitorList;
        this.visibility = visibility;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MonitorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MonitorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent true requires a non-null parent; otherwise parent only supplies layout
        // parameters.
        View root = inflater.inflate(R.layout.monitor_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MonitorBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.controls;
            View controlsView = ViewBindings.findChildViewById(rootView, id);
            if (controlsView == null) {
                break missingId;
            }
            // controls is bound before the remaining lookups. If that child is incomplete,
            // MonitorControlsBinding.bind throws first and names an inner ID such as capture, even
            // when monitor_list is missing too.
            MonitorControlsBinding controls = MonitorControlsBinding.bind(controlsView);
            id = R.id.monitor_list;
            RecyclerView monitorList = ViewBindings.findChildViewById(rootView, id);
            if (monitorList == null) {
                break missingId;
            }
            id = R.id.visibility;
            TextView visibility = ViewBindings.findChildViewById(rootView, id);
            if (visibility == null) {
                break missingId;
            }
            // The cast requires the layout's root to be a LinearLayout.
            return new MonitorBinding((LinearLayout) rootView, controls, monitorList, visibility);
        }
        // Reached only by break, with id left at controls, monitor_list or visibility, whichever
        // lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
