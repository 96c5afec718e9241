/*
 * Looks up the close button and the left and right option and info pairs of the checkable_mode
 * layout, and keeps them as typed final fields beside the LinearLayout root. Both inflate
 * overloads end in bind, which checks the ids in a fixed order: close_button, left_option,
 * left_info, right_option, right_info. The first one not found ends the search and raises
 * NullPointerException naming it, so a partly found layout never yields a binding.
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
 * View binding of layout/checkable_mode.
 */
public final class CheckableModeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView closeButton;

    @NonNull
    public final CheckedTextView leftOption;

    @NonNull
    public final TextView leftInfo;

    @NonNull
    public final CheckedTextView rightOption;

    @NonNull
    public final TextView rightInfo;

    private CheckableModeBinding(@NonNull LinearLayout rootView, @NonNull TextView closeButton, @NonNull CheckedTextView leftOption, @NonNull TextView leftInfo, @NonNull CheckedTextView rightOption, @NonNull TextView rightInfo) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.leftOption = leftOption;
        this.leftInfo = leftInfo;
        this.rightOption = rightOption;
        this.rightInfo = rightInfo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CheckableModeBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as a null parent and false, so the view comes back unattached and without layout
        // params taken from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CheckableModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.checkable_mode, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true, so a caller asking to attach must pass a
            // parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CheckableModeBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.close_button;
            TextView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }
            id = R.id.left_option;
            CheckedTextView leftOption = ViewBindings.findChildViewById(rootView, id);
            if (leftOption == null) {
                break missingId;
            }
            id = R.id.left_info;
            TextView leftInfo = ViewBindings.findChildViewById(rootView, id);
            if (leftInfo == null) {
                break missingId;
            }
            id = R.id.right_option;
            CheckedTextView rightOption = ViewBindings.findChildViewById(rootView, id);
            if (rightOption == null) {
                break missingId;
            }
            id = R.id.right_info;
            TextView rightInfo = ViewBindings.findChildViewById(rootView, id);
            if (rightInfo == null) {
                break missingId;
            }
            // The cast is checked at run time: the layout's root must be a LinearLayout.
            return new CheckableModeBinding((LinearLayout) rootView, closeButton, leftOption, leftInfo, rightOption, rightInfo);
        }
        // getResourceName throws Resources.NotFoundException if the id has no name, and then that
        // exception is raised instead of the NullPointerException below.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
