package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resource.AppResources;

/**
 * Binding class for views in {@link AppResources.IdIds#linear_container}.
 */
public final class LinearContainerBinding implements ViewBinding {

    /**
     * getRoot returns the view given to bind. innerLayout is whatever view carries the inner ID,
     * looked up separately.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout innerLayout;

    private LinearContainerBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout innerLayout) {
        this.rootView = rootView;
        this.innerLayout = innerLayout;
    }

    /**
     * Binds a new {@link LinearContainerBinding} to an existing
     * {@link View} hierarchy rooted at {@code rootView}.
     *
     * @param rootView {@link View} to use as the root of the binding.
     * @return a new {@link LinearContainerBinding} bound to the given view.
     */
    @NonNull
    public static LinearContainerBinding bind(@NonNull View rootView) {
        // Both the root and this child are cast to LinearLayout. Either cast throws
        // ClassCastException if the layout changes type.
        int viewId = AppResources.MenuIds.inner_layout;

        LinearLayout innerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, viewId);
        if (innerLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        // The root must be a LinearLayout, or this cast throws after the child was found.
        return new LinearContainerBinding((LinearLayout) rootView, innerLayout);
    }

    /**
     * Inflates a new {@link LinearContainerBinding} and leave it unattached to the parent.
     *
     * @param inflater {@link LayoutInflater} to use to inflate views of the binding.
     * @return a new {@link LinearContainerBinding} holding references for the inflated views.
     */
    @NonNull
    public static LinearContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates a new {@link LinearContainerBinding} in the hierarchy of {@code parent}.
     *
     * @param inflater {@link LayoutInflater} to use to inflate views of the binding.
     * @param parent {@link ViewGroup} to attach to.
     * @param attachToParent Whether the inflated hierarchy should be attached to the {@code parent}.
     * @return a new {@link LinearContainerBinding} holding references for the inflated views.
     */
    @NonNull
    public static LinearContainerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only provides layout params for the root. Attaching is done below, so bind
        // receives the root, not the parent.
        View rootView = inflater.inflate(AppResources.IdIds.linear_container, parent, false);
        // A true attachToParent needs a non-null parent.
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
