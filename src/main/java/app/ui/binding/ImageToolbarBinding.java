package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resource.AppResources;

/**
 * Binding class for views in {@link AppResources.IdIds#image_toolbar}.
 */
public final class ImageToolbarBinding implements ViewBinding {

    /**
     * All six child views are required, so bind throws rather than return a binding with a missing
     * one.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final ImageView iconFirst;

    @NonNull
    public final ImageView iconSecond;

    @NonNull
    public final ImageView iconThird;

    @NonNull
    public final ImageView iconFourth;

    @NonNull
    public final ImageView iconFifth;

    private ImageToolbarBinding(@NonNull RelativeLayout rootView, @NonNull Button actionButton,
            @NonNull ImageView iconFirst, @NonNull ImageView iconSecond,
            @NonNull ImageView iconThird, @NonNull ImageView iconFourth,
            @NonNull ImageView iconFifth) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.iconFirst = iconFirst;
        this.iconSecond = iconSecond;
        this.iconThird = iconThird;
        this.iconFourth = iconFourth;
        this.iconFifth = iconFifth;
    }

    /**
     * Binds a new {@link ImageToolbarBinding} to an existing
     * {@link View} hierarchy rooted at {@code rootView}.
     *
     * @param rootView {@link View} to use as the root of the binding.
     * @return a new {@link ImageToolbarBinding} bound to the given view.
     */
    @NonNull
    public static ImageToolbarBinding bind(@NonNull View rootView) {
        // Lookups run in field order, button first, and stop at the first missing ID. The
        // exception names that ID only.
        int viewId = AppResources.MenuIds.action_button;

        Button actionButton = (Button) ViewBindings.findChildViewById(rootView, viewId);
        if (actionButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        // The five icons differ only by ID. Swapping two IDs in the layout would swap the fields
        // without any error here.
        viewId = AppResources.MenuIds.icon_first;

        ImageView iconFirst = (ImageView) ViewBindings.findChildViewById(rootView, viewId);
        if (iconFirst == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = AppResources.MenuIds.icon_second;

        ImageView iconSecond = (ImageView) ViewBindings.findChildViewById(rootView, viewId);
        if (iconSecond == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = AppResources.MenuIds.icon_third;

        ImageView iconThird = (ImageView) ViewBindings.findChildViewById(rootView, viewId);
        if (iconThird == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = AppResources.MenuIds.icon_fourth;

        ImageView iconFourth = (ImageView) ViewBindings.findChildViewById(rootView, viewId);
        if (iconFourth == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = AppResources.MenuIds.icon_fifth;

        ImageView iconFifth = (ImageView) ViewBindings.findChildViewById(rootView, viewId);
        if (iconFifth == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        // The root must be a RelativeLayout, or this cast throws after all six children were
        // found.
        return new ImageToolbarBinding((RelativeLayout) rootView, actionButton, iconFirst,
                iconSecond, iconThird, iconFourth, iconFifth);
    }

    /**
     * Inflates a new {@link ImageToolbarBinding} and leave it unattached to the parent.
     *
     * @param inflater {@link LayoutInflater} to use to inflate views of the binding.
     * @return a new {@link ImageToolbarBinding} holding references for the inflated views.
     */
    @NonNull
    public static ImageToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates a new {@link ImageToolbarBinding} in the hierarchy of {@code parent}.
     *
     * @param inflater {@link LayoutInflater} to use to inflate views of the binding.
     * @param parent {@link ViewGroup} to attach to.
     * @param attachToParent Whether the inflated hierarchy should be attached to the {@code parent}.
     * @return a new {@link ImageToolbarBinding} holding references for the inflated views.
     */
    @NonNull
    public static ImageToolbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed for layout params only. Attaching is done separately so bind gets the
        // inflated root rather than the parent.
        View rootView = inflater.inflate(AppResources.IdIds.image_toolbar, parent, false);
        // A true attachToParent requires a non-null parent.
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
