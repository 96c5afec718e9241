/*
 * Holds typed references to the views of the pager indicator layout: a LinearLayout root plus a
 * content layout, a button, a check box, a pager indicator, a status text and a ViewPager. Both
 * inflate overloads end in bind. bind looks up each child by id in a fixed order and passes them
 * to the private constructor, so a binding is built only after all six children have been found.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.resource.AppResources;

import com.galsario.remote.viewpager.BaseViewPagerIndicator;

/**
 * Binding class for views in {@link AppResources.IdIds#pager_indicator_layout}.
 */
public final class PagerIndicatorBinding implements ViewBinding {

    /**
     * Kept private and exposed through getRoot; typed as LinearLayout because bind casts the root
     * view to that type.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final BaseViewPagerIndicator pagerIndicator;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final ViewPager viewPager;

    /**
     * Private, so instances come only from bind, after every child has passed its null check.
     */
    private PagerIndicatorBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout contentLayout, @NonNull Button actionButton,
            @NonNull CheckBox checkBox, @NonNull BaseViewPagerIndicator pagerIndicator,
            @NonNull TextView statusText, @NonNull ViewPager viewPager) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.actionButton = actionButton;
        this.checkBox = checkBox;
        this.pagerIndicator = pagerIndicator;
        this.statusText = statusText;
        this.viewPager = viewPager;
    }

    @NonNull
    public static PagerIndicatorBinding bind(@NonNull View rootView) {
        // viewId is reused for each lookup so that, when a lookup fails, the message names the id
        // that was just searched.
        int viewId = AppResources.MenuIds.content_layout;

        // A view with this id but of another class fails this cast with ClassCastException rather
        // than reaching the null check.
        LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, viewId);
        if (contentLayout == null) {
            // getResourceName turns the int id into its readable resource name for the message.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = AppResources.MenuIds.pager_button;

        Button actionButton = (Button) ViewBindings.findChildViewById(rootView, viewId);
        if (actionButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = AppResources.MenuIds.check_box;

        CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, viewId);
        if (checkBox == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = AppResources.MenuIds.pager_indicator;

        BaseViewPagerIndicator pagerIndicator = (BaseViewPagerIndicator) ViewBindings.findChildViewById(rootView, viewId);
        if (pagerIndicator == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = AppResources.MenuIds.status_text;

        TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, viewId);
        if (statusText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = AppResources.MenuIds.view_pager;

        ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(rootView, viewId);
        if (viewPager == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        // The root itself must be a LinearLayout; any other root type makes this cast throw.
        return new PagerIndicatorBinding((LinearLayout) rootView, contentLayout, actionButton,
                checkBox, pagerIndicator, statusText, viewPager);
    }

    @NonNull
    public static PagerIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the inflater has no parent to build layout params from.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PagerIndicatorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never told to attach the view; a non-null parent still lets it build
        // matching layout params, and attaching is done below by hand.
        View rootView = inflater.inflate(AppResources.IdIds.pager_indicator_layout, parent, false);
        if (attachToParent) {
            // A true attachToParent needs a non-null parent, because addView is called on it
            // directly.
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
