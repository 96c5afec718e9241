/*
 * Binds the linear_button layout: inflate builds the tree and optionally adds it to the parent,
 * then bind looks up content and button below the root and keeps them in final fields for the
 * caller. A layout lacking either view fails in bind rather than later at first use.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.rmm.AppResources;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The launch screen: content holds the message and the quit button, hidden until a link is refused.
 */
public final class LinearButtonBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final LinearLayout content;

    @NonNull
    public final Button button;

    private LinearButtonBinding(@NonNull LinearLayout root, @NonNull LinearLayout content, @NonNull Button button) {
        this.root = root;
        this.content = content;
        this.button = button;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static LinearButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false and adding the view by hand keeps the returned view the layout root; with
        // attach true, inflate would return the parent, and bind would cast that instead.
        View root = inflater.inflate(AppResources.MenuRes.linear_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LinearButtonBinding bind(@NonNull View rootView) {
        // id holds the id being looked up, so the exception below names the view that was not
        // found, as a resource name of the form package:id/button.
        int id;
        id = AppResources.IdRes.content;
        LinearLayout content = ViewBindings.findChildViewById(rootView, id);
        if (content == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = AppResources.IdRes.button;
        Button button = ViewBindings.findChildViewById(rootView, id);
        if (button == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return new LinearButtonBinding((LinearLayout) rootView, content, button);
    }
}
