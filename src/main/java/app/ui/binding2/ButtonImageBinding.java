/*
 * Binds the tip bar's button and label so callers can set the message and handle the button's
 * click. inflate builds the layout named by AppResources.MenuRes.button_image and calls bind,
 * which finds the button and then the label, throwing on the first one absent.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.rmm.AppResources;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * A tip bar: its message and the button that closes it.
 */
public final class ButtonImageBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final Button button;

    @NonNull
    public final TextView label;

    private ButtonImageBinding(@NonNull LinearLayout root, @NonNull Button button, @NonNull TextView label) {
        this.root = root;
        this.button = button;
        this.label = label;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ButtonImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, if given, only provides layout parameters here. addView attaches the view
        // separately, so the binding's root is the tip bar and not the parent.
        View root = inflater.inflate(AppResources.MenuRes.button_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ButtonImageBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup throws at once instead of breaking to a shared throw. For a tree with a
        // label but no tip_button, the message names tip_button and the label is never searched.
        id = AppResources.IdRes.tip_button;
        Button button = ViewBindings.findChildViewById(rootView, id);
        if (button == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = AppResources.IdRes.tip_label;
        TextView label = ViewBindings.findChildViewById(rootView, id);
        if (label == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return new ButtonImageBinding((LinearLayout) rootView, button, label);
    }
}
