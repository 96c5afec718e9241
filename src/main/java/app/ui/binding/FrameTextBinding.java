/*
 * Binds the frame_text layout, whose LinearLayout root holds a FrameLayout and a TextView. Callers
 * either inflate a new tree or bind an existing root, and both paths end in bind. It resolves the
 * frame and then the label by id and throws a NullPointerException naming the first one absent, so
 * the constructor only ever sees found views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.AppResources;

public final class FrameTextBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final TextView label;

    /**
     * Private so that instances come only from bind, after every lookup has succeeded.
     */
    private FrameTextBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout frame, @NonNull TextView label) {
        this.rootView = rootView;
        this.frame = frame;
        this.label = label;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrameTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrameTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(AppResources.Layouts.frame_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrameTextBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // On break, id names the view that was not found: frame_text_frame if the frame is absent,
        // even when the label is absent too.
        missingId: {
            id = AppResources.Ids.frame_text_frame;
            FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
            if (frame == null) {
                break missingId;
            }

            id = AppResources.Ids.frame_text_label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            return new FrameTextBinding((LinearLayout) rootView, frame, label);
        }
        // getResourceName turns the int id into its full package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
