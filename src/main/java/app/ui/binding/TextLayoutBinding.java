package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resource.AppResources;

/**
 * Binding class for views in {@link AppResources.IdIds#text_layout}.
 */
public final class TextLayoutBinding implements ViewBinding {

    /**
     * The constructor is private, so instances come only from bind or inflate.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView textView;

    private TextLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView textView) {
        this.rootView = rootView;
        this.textView = textView;
    }

    /**
     * Binds a new {@link TextLayoutBinding} to an existing
     * {@link View} hierarchy rooted at {@code rootView}.
     *
     * @param rootView {@link View} to use as the root of the binding.
     * @return a new {@link TextLayoutBinding} bound to the given view.
     */
    @NonNull
    public static TextLayoutBinding bind(@NonNull View rootView) {
        // This layout has one required child. If it is missing, the exception names its resource
        // via getResourceName.
        int viewId = AppResources.MenuIds.text_view;

        TextView textView = (TextView) ViewBindings.findChildViewById(rootView, viewId);
        if (textView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        // The root must be a LinearLayout for this cast to succeed.
        return new TextLayoutBinding((LinearLayout) rootView, textView);
    }

    /**
     * Inflates a new {@link TextLayoutBinding} and leave it unattached to the parent.
     *
     * @param inflater {@link LayoutInflater} to use to inflate views of the binding.
     * @return a new {@link TextLayoutBinding} holding references for the inflated views.
     */
    @NonNull
    public static TextLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates a new {@link TextLayoutBinding} in the hierarchy of {@code parent}.
     *
     * @param inflater {@link LayoutInflater} to use to inflate views of the binding.
     * @param parent {@link ViewGroup} to attach to.
     * @param attachToParent Whether the inflated hierarchy should be attached to the {@code parent}.
     * @return a new {@link TextLayoutBinding} holding references for the inflated views.
     */
    @NonNull
    public static TextLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used for layout params only. Attaching is done separately so bind is handed
        // the inflated root.
        View rootView = inflater.inflate(AppResources.IdIds.text_layout, parent, false);
        // Requires a non-null parent when attachToParent is true.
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
