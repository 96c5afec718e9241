package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resource.AppResources;

/**
* Binding class for views in {@link AppResources.IdIds#overlay_layout}.
 */
public final class OverlayLayoutBinding implements ViewBinding {

    /**
     * Besides its own views, this binding holds a nested binding for the included layout, which
     * bind creates.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final RelativeLayout relativeLayout;

    @NonNull
    public final View divider;

    @NonNull
    public final IncludedLayoutBinding innerBinding;

    private OverlayLayoutBinding(@NonNull RelativeLayout rootView,
            @NonNull FrameLayout frameLayout, @NonNull RelativeLayout relativeLayout,
            @NonNull View divider, @NonNull IncludedLayoutBinding innerBinding) {
        this.rootView = rootView;
        this.frameLayout = frameLayout;
        this.relativeLayout = relativeLayout;
        this.divider = divider;
        this.innerBinding = innerBinding;
    }

    /**
     * Binds a new {@link OverlayLayoutBinding} to an existing
     * {@link View} hierarchy rooted at {@code rootView}.
     *
     * @param rootView {@link View} to use as the root of the binding.
     * @return a new {@link OverlayLayoutBinding} bound to the given view.
     */
    @NonNull
    public static OverlayLayoutBinding bind(@NonNull final View rootView) {
        // Lookups run in field order and stop at the first missing ID, so only that ID is named in
        // the exception.
        int viewId = AppResources.MenuIds.overlay_frame;

        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, viewId);
        if (frameLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = AppResources.MenuIds.overlay_content;

        RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, viewId);
        if (relativeLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = AppResources.MenuIds.overlay_divider;

        // The divider is kept as a plain View, so any view type is accepted under this ID and no
        // cast can fail here.
        View divider = ViewBindings.findChildViewById(rootView, viewId);
        if (divider == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = AppResources.MenuIds.overlay_include;

        IncludedLayoutBinding innerBinding;
        // The included layout's root is found by its own ID in this hierarchy and then bound
        // separately. Any exception from IncludedLayoutBinding.bind propagates unchanged.
        View layout = ViewBindings.findChildViewById(rootView, viewId);
        if (layout == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        } else {
            innerBinding = IncludedLayoutBinding.bind(layout);
        }

        // The root must be a RelativeLayout for this cast to succeed.
        return new OverlayLayoutBinding((RelativeLayout) rootView, frameLayout, relativeLayout, divider, innerBinding);
    }

    /**
     * Inflates a new {@link OverlayLayoutBinding} and leave it unattached to the parent.
     *
     * @param inflater {@link LayoutInflater} to use to inflate views of the binding.
     * @return a new {@link OverlayLayoutBinding} holding references for the inflated views.
     */
    @NonNull
    public static OverlayLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates a new {@link OverlayLayoutBinding} in the hierarchy of {@code parent}.
     *
     * @param inflater {@link LayoutInflater} to use to inflate views of the binding.
     * @param parent {@link ViewGroup} to attach to.
     * @param attachToParent Whether the inflated hierarchy should be attached to the {@code parent}.
     * @return a new {@link OverlayLayoutBinding} holding references for the inflated views.
     */
    @NonNull
    public static OverlayLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params here. Attaching is done by hand below, so bind sees
        // the inflated root.
        View rootView = inflater.inflate(AppResources.IdIds.overlay_layout, parent, false);
        // When true, parent must be non-null.
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
