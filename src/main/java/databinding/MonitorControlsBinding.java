/*
 * Binds the monitor_controls layout to typed fields: three LinearLayouts, a CheckedTextView and a
 * TextView, all found by ID below a LinearLayout root. It is used on its own through inflate, and
 * also nested, since MonitorBinding calls bind on its controls child. In either case all five
 * views must be present, or bind throws.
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
 * View binding of layout/monitor_controls.
 */
public final class MonitorControlsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout capture;

    /**
     * The only checkable view in this layout, typed CheckedTextView, which carries a checked
     * state.
     */
    @NonNull
    public final CheckedTextView lockOrientation;

    @NonNull
    public final TextView monitorSwitch;

    @NonNull
    public final LinearLayout nextMonitor;

    @NonNull
    public final LinearLayout status;

    private MonitorControlsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout capture, @NonNull CheckedTextView lockOrientation, @NonNull TextView monitorSwitch, @NonNull LinearLayout nextMonitor, @NonNull LinearLayout status) {
        this.rootView = rootView;
        this.capture = capture;
        this.lockOrientation = lockOrientation;
        this.monitorSwitch = monitorSwitch;
        this.nextMonitor = nextMonitor;
        this.status = status;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MonitorControlsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MonitorControlsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent true requires a non-null parent; otherwise parent only supplies layout
        // parameters.
        View root = inflater.inflate(R.layout.monitor_controls, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MonitorControlsBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup. After a break it names the first missing view in
        // the order capture, lock_orientation, monitor_switch, next_monitor, status.
        int id;
        missingId: {
            id = R.id.capture;
            // The declared type LinearLayout is the cast target. A view with this ID but of
            // another class causes ClassCastException, not the missing-view message.
            LinearLayout capture = ViewBindings.findChildViewById(rootView, id);
            if (capture == null) {
                break missingId;
            }
            id = R.id.lock_orientation;
            CheckedTextView lockOrientation = ViewBindings.findChildViewById(rootView, id);
            if (lockOrientation == null) {
                break missingId;
            }
            id = R.id.monitor_switch;
            TextView monitorSwitch = ViewBindings.findChildViewById(rootView, id);
            if (monitorSwitch == null) {
                break missingId;
            }
            id = R.id.next_monitor;
            LinearLayout nextMonitor = ViewBindings.findChildViewById(rootView, id);
            if (nextMonitor == null) {
                break missingId;
            }
            id = R.id.status;
            LinearLayout status = ViewBindings.findChildViewById(rootView, id);
            if (status == null) {
                break missingId;
            }
            // All five views were found; the root cast still requires a LinearLayout root.
            return new MonitorControlsBinding((LinearLayout) rootView, capture, lockOrientation, monitorSwitch, nextMonitor, status);
        }
        // Example: with capture present and lock_orientation absent, the second check breaks, id
        // is R.id.lock_orientation, and the message ends in id/lock_orientation.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
