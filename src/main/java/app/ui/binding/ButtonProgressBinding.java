/*
 * Gives typed access to the views of the button_progress layout. Either inflate overload builds
 * the tree and hands its root to bind, which finds the button, label and progress bar by id in
 * that order and throws a NullPointerException naming the first one missing. The container field
 * is not looked up: it is the root itself cast to LinearLayout, so getRoot and container return
 * the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.AppResources;

public final class ButtonProgressBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button button;

    @NonNull
    public final TextView label;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final ProgressBar progress;

    private ButtonProgressBinding(@NonNull LinearLayout rootView, @NonNull Button button, @NonNull TextView label,
            @NonNull LinearLayout container, @NonNull ProgressBar progress) {
        this.rootView = rootView;
        this.button = button;
        this.label = label;
        this.container = container;
        this.progress = progress;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ButtonProgressBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ButtonProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent is passed only so the inflater can build matching layout params; attaching is
        // left to the addView below, so attachToParent true with a null parent throws there.
        View root = inflater.inflate(AppResources.Layouts.button_progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ButtonProgressBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            id = AppResources.Ids.progress_button;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = AppResources.Ids.progress_label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            // A root that is not a LinearLayout throws ClassCastException here, before the
            // progress bar lookup runs.
            LinearLayout container = (LinearLayout) rootView;
            id = AppResources.Ids.progress_bar;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            return new ButtonProgressBinding((LinearLayout) rootView, button, label, container, progress);
        }
        // id still holds the id of the failed lookup; if only the label is absent, the message
        // names progress_label.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
