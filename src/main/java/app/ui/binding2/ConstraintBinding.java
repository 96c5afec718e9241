/*
 * Wraps the inflated constraint layout so callers reach its root through the ViewBinding
 * interface. inflate builds the view tree and hands it to bind, which only casts the root, since
 * this binding exposes no child views.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galsario.remote.rmm.AppResources;

import androidx.viewbinding.ViewBinding;

/**
 * The empty connect screen: only the root, which the dialogs of the connect flow sit over.
 */
public final class ConstraintBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    private ConstraintBinding(@NonNull ConstraintLayout root) {
        this.root = root;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ConstraintBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the call returns the layout's own root rather than
        // the parent, which is the view bind casts.
        View root = inflater.inflate(AppResources.MenuRes.constraint, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConstraintBinding bind(@NonNull View rootView) {
        return new ConstraintBinding((ConstraintLayout) rootView);
    }
}
