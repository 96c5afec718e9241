package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resource.AppResources;

import com.galsario.remote.xpad.editor.EditorEditText;

/**
 * Binding class for views in {@link AppResources.IdIds#edit_text_toolbar}.
 */
public final class EditTextToolbarBinding implements ViewBinding {

    /**
     * Every public field is required. bind throws instead of returning a binding with a missing or
     * mistyped view.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView iconLeft;

    @NonNull
    public final ImageView iconRight;

    @NonNull
    public final EditorEditText editText;

    @NonNull
    public final ImageView iconTop;

    @NonNull
    public final ImageView iconBottom;

    /**
     * The constructor is private, so instances come only from bind or inflate.
     */
    private EditTextToolbarBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconLeft,
            @NonNull ImageView iconRight, @NonNull EditorEditText editText,
            @NonNull ImageView iconTop, @NonNull ImageView iconBottom) {
        this.rootView = rootView;
        this.iconLeft = iconLeft;
        this.iconRight = iconRight;
        this.editText = editText;
        this.iconTop = iconTop;
        this.iconBottom = iconBottom;
    }

    /**
     * Binds a new {@link EditTextToolbarBinding} to an existing
     * {@link View} hierarchy rooted at {@code rootView}.
     *
     * @param rootView {@link View} to use as the root of the binding.
     * @return a new {@link EditTextToolbarBinding} bound to the given view.
     */
    @NonNull
    public static EditTextToolbarBinding bind(@NonNull View rootView) {
        // The five lookups run in this order, and the first missing ID ends bind with a
        // NullPointerException naming that resource.
        int viewId = AppResources.MenuIds.toolbar_icon_left;

        ImageView iconLeft = (ImageView) ViewBindings.findChildViewById(rootView, viewId);
        if (iconLeft == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = AppResources.MenuIds.toolbar_icon_right;

        ImageView iconRight = (ImageView) ViewBindings.findChildViewById(rootView, viewId);
        if (iconRight == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = AppResources.MenuIds.toolbar_edit_text;

        // The view under this ID must be an EditorEditText or a subclass of it. A plain EditText
        // there makes the cast throw.
        EditorEditText editText = (EditorEditText) ViewBindings.findChildViewById(rootView, viewId);
        if (editText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = AppResources.MenuIds.toolbar_icon_top;

        ImageView iconTop = (ImageView) ViewBindings.findChildViewById(rootView, viewId);
        if (iconTop == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = AppResources.MenuIds.toolbar_icon_bottom;

        ImageView iconBottom = (ImageView) ViewBindings.findChildViewById(rootView, viewId);
        if (iconBottom == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        // The root passed to bind must be a LinearLayout, or this cast throws after all five
        // children were found.
        return new EditTextToolbarBinding((LinearLayout) rootView, iconLeft, iconRight, editText,
                iconTop, iconBottom);
    }

    /**
     * Inflates a new {@link EditTextToolbarBinding} and leave it unattached to the parent.
     *
     * @param inflater {@link LayoutInflater} to use to inflate views of the binding.
     * @return a new {@link EditTextToolbarBinding} holding references for the inflated views.
     */
    @NonNull
    public static EditTextToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates a new {@link EditTextToolbarBinding} in the hierarchy of {@code parent}.
     *
     * @param inflater {@link LayoutInflater} to use to inflate views of the binding.
     * @param parent {@link ViewGroup} to attach to.
     * @param attachToParent Whether the inflated hierarchy should be attached to the {@code parent}.
     * @return a new {@link EditTextToolbarBinding} holding references for the inflated views.
     */
    @NonNull
    public static EditTextToolbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false still lets the parent supply layout params for the
        // root. Attaching happens below, so bind gets the root, not the parent.
        View rootView = inflater.inflate(AppResources.IdIds.edit_text_toolbar, parent, false);
        // A true attachToParent with a null parent fails on this call.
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
