package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resource.AppResources;

/**
 * Binding class for views in {@link AppResources.IdIds#button_text}.
 */
public final class ButtonTextBinding implements ViewBinding {

    /**
     * All three child views are required. bind throws rather than leave any field null.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button button;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    private ButtonTextBinding(@NonNull LinearLayout rootView, @NonNull Button button,
            @NonNull TextView titleText, @NonNull TextView subtitleText) {
        this.rootView = rootView;
        this.button = button;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    /**
     * Binds a new {@link ButtonTextBinding} to an existing
     * {@link View} hierarchy rooted at {@code rootView}.
     *
     * @param rootView {@link View} to use as the root of the binding.
     * @return a new {@link ButtonTextBinding} bound to the given view.
     */
    @NonNull
    public static ButtonTextBinding bind(@NonNull View rootView) {
        // The same ID name is also used by another binding. Each lookup is made from the root
        // given here, so the two do not share views.
        int viewId = AppResources.MenuIds.action_button;

        Button button = (Button) ViewBindings.findChildViewById(rootView, viewId);
        if (button == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = AppResources.MenuIds.title_text;

        // The title and subtitle are looked up separately under distinct IDs. The first one
        // missing is the one named in the exception.
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, viewId);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = AppResources.MenuIds.subtitle_text;

        TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, viewId);
        if (subtitleText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        // The root must be a LinearLayout for this cast to succeed.
        return new ButtonTextBinding((LinearLayout) rootView, button, titleText, subtitleText);
    }

    /**
     * Inflates a new {@link ButtonTextBinding} and leave it unattached to the parent.
     *
     * @param inflater {@link LayoutInflater} to use to inflate views of the binding.
     * @return a new {@link ButtonTextBinding} holding references for the inflated views.
     */
    @NonNull
    public static ButtonTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates a new {@link ButtonTextBinding} in the hierarchy of {@code parent}.
     *
     * @param inflater {@link LayoutInflater} to use to inflate views of the binding.
     * @param parent {@link ViewGroup} to attach to.
     * @param attachToParent Whether the inflated hierarchy should be attached to the {@code parent}.
     * @return a new {@link ButtonTextBinding} holding references for the inflated views.
     */
    @NonNull
    public static ButtonTextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only. Attaching is done by hand so bind always gets the
        // inflated root.
        View rootView = inflater.inflate(AppResources.IdIds.button_text, parent, false);
        // When true, parent must be non-null.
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
