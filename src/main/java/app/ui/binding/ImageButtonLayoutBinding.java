package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resource.AppResources;

/**
 * Binding class for views in {@link AppResources.IdIds#image_button_layout}.
 */
public final class ImageButtonLayoutBinding implements ViewBinding {

    /**
     * All fields are final and set once in the constructor, so a binding keeps the views found
     * when it was created and does not follow later changes to the hierarchy.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageButton button;

    @NonNull
    public final RelativeLayout layout;

    private ImageButtonLayoutBinding(@NonNull FrameLayout rootView,
            @NonNull ImageButton button, @NonNull RelativeLayout layout) {
        this.rootView = rootView;
        this.button = button;
        this.layout = layout;
    }

    /**
     * Binds a new {@link ImageButtonLayoutBinding} to an existing
     * {@link View} hierarchy rooted at {@code rootView}.
     *
     * @param rootView {@link View} to use as the root of the binding.
     * @return a new {@link ImageButtonLayoutBinding} bound to the given view.
     */
    @NonNull
    public static ImageButtonLayoutBinding bind(@NonNull View rootView) {
        // viewId is reused for each lookup so the exception message names the ID that was missing
        // at that step.
        int viewId = AppResources.MenuIds.image_button;

        // If a view with this ID exists but is not an ImageButton, the cast throws
        // ClassCastException; only an absent view reaches the null check.
        ImageButton button = (ImageButton) ViewBindings.findChildViewById(rootView, viewId);
        if (button == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = AppResources.MenuIds.image_button_container;

        RelativeLayout layout = (RelativeLayout) ViewBindings.findChildViewById(rootView, viewId);
        if (layout == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        // The root itself must be a FrameLayout, or this cast throws after both children were
        // found.
        return new ImageButtonLayoutBinding((FrameLayout) rootView, button, layout);
    }

    /**
     * Inflates a new {@link ImageButtonLayoutBinding} and leave it unattached to the parent.
     *
     * @param inflater {@link LayoutInflater} to use to inflate views of the binding.
     * @return a new {@link ImageButtonLayoutBinding} holding references for the inflated views.
     */
    @NonNull
    public static ImageButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates a new {@link ImageButtonLayoutBinding} in the hierarchy of {@code parent}.
     *
     * @param inflater {@link LayoutInflater} to use to inflate views of the binding.
     * @param parent {@link ViewGroup} to attach to.
     * @param attachToParent Whether the inflated hierarchy should be attached to the {@code parent}.
     * @return a new {@link ImageButtonLayoutBinding} holding references for the inflated views.
     */
    @NonNull
    public static ImageButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only so the inflater can build layout params for the root. Attaching is
        // done separately so bind always receives the inflated root and not the parent.
        View rootView = inflater.inflate(AppResources.IdIds.image_button_layout, parent, false);
        // A true attachToParent needs a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
