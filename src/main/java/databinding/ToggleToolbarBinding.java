/*
 * Binds the toolbar_toggle layout: two CheckedTextView options and an icons TextView under a
 * LinearLayout root. inflate builds the tree from that resource, and bind finds the three views by
 * ID, all of them required. It looks up the same first_option and second_option IDs as
 * DualToggleBinding, but binds no group layouts around them.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.R;

/**
 * View binding of layout/toolbar_toggle.
 */
public final class ToggleToolbarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed CheckedTextView, so each option's checked state is available directly through these
     * fields.
     */
    @NonNull
    public final CheckedTextView firstOption;

    @NonNull
    public final CheckedTextView secondOption;

    @NonNull
    public final TextView iconsButton;

    private ToggleToolbarBinding(@NonNull LinearLayout rootView, @NonNull CheckedTextView firstOption, @NonNull CheckedTextView secondOption, @NonNull TextView iconsButton) {
        this.rootView = rootView;
        this.firstOption = firstOption;
        this.secondOption = secondOption;
        this.iconsButton = iconsButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToggleToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToggleToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent true requires a non-null parent; otherwise parent only supplies layout
        // parameters.
        View root = inflater.inflate(R.layout.toolbar_toggle, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToggleToolbarBinding bind(@NonNull View rootView) {
        // Lookups run first_option, second_option, icons_button; id names the one that failed
        // after a break.
        int id;
        missingId: {
            id = R.id.first_option;
            CheckedTextView firstOption = ViewBindings.findChildViewById(rootView, id);
            if (firstOption == null) {
                break missingId;
            }
            id = R.id.second_option;
            CheckedTextView secondOption = ViewBindings.findChildViewById(rootView, id);
            if (secondOption == null) {
                break missingId;
            }
            id = R.id.icons_button;
            TextView iconsButton = ViewBindings.findChildViewById(rootView, id);
            if (iconsButton == null) {
                break missingId;
            }
            // The cast requires the layout's root to be a LinearLayout.
            return new ToggleToolbarBinding((LinearLayout) rootView, firstOption, secondOption, iconsButton);
        }
        // Example: if second_option is absent, id is R.id.second_option and icons_button is never
        // looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
