/*
 * Holds typed references to the eight required children of the control_toolbar layout, six
 * TextViews and two LinearLayout groups, alongside the LinearLayout root. inflate builds the
 * layout and hands it to bind, the only place a binding is created. bind resolves the ids in
 * declaration order and throws NullPointerException naming the first one it cannot find. Callers
 * can therefore read every public field without null checks once they hold a binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.R;

/**
 * View binding of layout/control_toolbar.
 */
public final class ControlToolbarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView ctrlKeyboard;

    @NonNull
    public final TextView remoteCursor;

    /**
     * A container view rather than a text view; it is found by its own id like the others, so the
     * layout must give it one.
     */
    @NonNull
    public final LinearLayout remoteCursorLayout;

    @NonNull
    public final TextView remoteCursorInfo;

    @NonNull
    public final LinearLayout remoteKeyboardLayout;

    @NonNull
    public final TextView remoteKeyboardInfo;

    @NonNull
    public final TextView viewOnly;

    @NonNull
    public final TextView requestAudio;

    private ControlToolbarBinding(@NonNull LinearLayout rootView, @NonNull TextView ctrlKeyboard, @NonNull TextView remoteCursor, @NonNull LinearLayout remoteCursorLayout, @NonNull TextView remoteCursorInfo, @NonNull LinearLayout remoteKeyboardLayout, @NonNull TextView remoteKeyboardInfo, @NonNull TextView viewOnly, @NonNull TextView requestAudio) {
        this.rootView = rootView;
        this.ctrlKeyboard = ctrlKeyboard;
        this.remoteCursor = remoteCursor;
        this.remoteCursorLayout = remoteCursorLayout;
        this.remoteCursorInfo = remoteCursorInfo;
        this.remoteKeyboardLayout = remoteKeyboardLayout;
        this.remoteKeyboardInfo = remoteKeyboardInfo;
        this.viewOnly = viewOnly;
        this.requestAudio = requestAudio;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ControlToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for a null parent and no attaching; the returned root has no parent yet, and
        // the caller must add it for it to be shown.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ControlToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false keeps inflate from attaching on its own; the parent, when given, only supplies
        // layout params, and the step below adds the view once if asked.
        View root = inflater.inflate(R.layout.control_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ControlToolbarBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup writes its id before searching, so on a break id names the missing view; for
        // example, a layout without remote_cursor_info leaves id at that value and skips the rest.
        missingId: {
            id = R.id.ctrl_keyboard;
            TextView ctrlKeyboard = ViewBindings.findChildViewById(rootView, id);
            if (ctrlKeyboard == null) {
                break missingId;
            }
            id = R.id.remote_cursor;
            TextView remoteCursor = ViewBindings.findChildViewById(rootView, id);
            if (remoteCursor == null) {
                break missingId;
            }
            id = R.id.remote_cursor_layout;
            LinearLayout remoteCursorLayout = ViewBindings.findChildViewById(rootView, id);
            if (remoteCursorLayout == null) {
                break missingId;
            }
            id = R.id.remote_cursor_info;
            TextView remoteCursorInfo = ViewBindings.findChildViewById(rootView, id);
            if (remoteCursorInfo == null) {
                break missingId;
            }
            id = R.id.remote_keyboard_layout;
            LinearLayout remoteKeyboardLayout = ViewBindings.findChildViewById(rootView, id);
            if (remoteKeyboardLayout == null) {
                break missingId;
            }
            id = R.id.remote_keyboard_info;
            TextView remoteKeyboardInfo = ViewBindings.findChildViewById(rootView, id);
            if (remoteKeyboardInfo == null) {
                break missingId;
            }
            id = R.id.view_only;
            TextView viewOnly = ViewBindings.findChildViewById(rootView, id);
            if (viewOnly == null) {
                break missingId;
            }
            id = R.id.request_audio;
            TextView requestAudio = ViewBindings.findChildViewById(rootView, id);
            if (requestAudio == null) {
                break missingId;
            }
            // Reached only after all eight lookups succeed; the cast requires control_toolbar's
            // root to be a LinearLayout.
            return new ControlToolbarBinding((LinearLayout) rootView, ctrlKeyboard, remoteCursor, remoteCursorLayout, remoteCursorInfo, remoteKeyboardLayout, remoteKeyboardInfo, viewOnly, requestAudio);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
