/*
 * Binds the toolbar_dual_toggle layout. inflate creates the tree from that resource, and bind
 * finds two group LinearLayouts, two CheckedTextView options and a toggle TextView by ID, all of
 * them required. The lookups run in a fixed order, and the first absent ID stops binding with an
 * exception, so an instance exists only when all five views are present.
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
 * View binding of layout/toolbar_dual_toggle.
 */
public final class DualToggleBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * firstGroup and firstOption are each found independently by ID; the binding does not check
     * how they nest inside one another.
     */
    @NonNull
    public final LinearLayout firstGroup;

    @NonNull
    public final CheckedTextView firstOption;

    @NonNull
    public final LinearLayout secondGroup;

    @NonNull
    public final CheckedTextView secondOption;

    @NonNull
    public final TextView toggle;

    private DualToggleBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout firstGroup, @NonNull CheckedTextView firstOption, @NonNull LinearLayout secondGroup, @NonNull CheckedTextView secondOption, @NonNull TextView toggle) {
        this.rootView = rootView;
        this.firstGroup = firstGroup;
        this.firstOption = firstOption;
        this.secondGroup = secondGroup;
        this.secondOption = secondOption;
        this.toggle = toggle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DualToggleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DualToggleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent true requires a non-null parent; otherwise parent only supplies layout
        // parameters.
        View root = inflater.inflate(R.layout.toolbar_dual_toggle, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DualToggleBinding bind(@NonNull View rootView) {
        // Holds the ID of the current lookup. After a break it is the first ID not found, in the
        // order first_group, first_option, second_group, second_option, toggle.
        int id;
        missingId: {
            id = R.id.first_group;
            LinearLayout firstGroup = ViewBindings.findChildViewById(rootView, id);
            if (firstGroup == null) {
                break missingId;
            }
            id = R.id.first_option;
            // ViewBindings.findChildViewById is generic, so the declared type decides the cast. A
            // view with this ID but of another class fails with ClassCastException, not with the
            // missing-view message.
            CheckedTextView firstOption = ViewBindings.findChildViewById(rootView, id);
            if (firstOption == null) {
                break missingId;
            }
            id = R.id.second_group;
            LinearLayout secondGroup = ViewBindings.findChildViewById(rootView, id);
            if (secondGroup == null) {
                break missingId;
            }
            id = R.id.second_option;
            CheckedTextView secondOption = ViewBindings.findChildViewById(rootView, id);
            if (secondOption == null) {
                break missingId;
            }
            id = R.id.toggle;
            TextView toggle = ViewBindings.findChildViewById(rootView, id);
            if (toggle == null) {
                break missingId;
            }
            // The root cast requires the layout's root to be a LinearLayout.
            return new DualToggleBinding((LinearLayout) rootView, firstGroup, firstOption, secondGroup, secondOption, toggle);
        }
        // Example: if only toggle is absent, the four earlier lookups succeed, id ends as
        // R.id.toggle, and the message names id/toggle.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
