/*
 * Gives typed access to the watermark's three BorderTextView lines so the caller can set each
 * line's text. The one-argument inflate forwards with no parent, and the three-argument one
 * inflates the layout and calls bind. bind resolves the three ids in text, name, user order. An
 * instance exists only when all three lines are present under a LinearLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.AppResources;

import com.galsario.remote.utils.BorderTextView;

/**
 * The watermark's three outlined lines under a LinearLayout root: the text, the remote computer's
 * name and the user.
 */
public final class WatermarkLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final BorderTextView textView;

    @NonNull
    public final BorderTextView nameView;

    @NonNull
    public final BorderTextView userView;

    private WatermarkLayoutBinding(@NonNull LinearLayout rootView, @NonNull BorderTextView textView,
            @NonNull BorderTextView nameView, @NonNull BorderTextView userView) {
        this.rootView = rootView;
        this.textView = textView;
        this.nameView = nameView;
        this.userView = userView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WatermarkLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WatermarkLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout id comes from AppResources.Layouts, and the child ids come from
        // AppResources.Ids, rather than from R.
        View root = inflater.inflate(AppResources.Layouts.watermark_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WatermarkLayoutBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // Text is checked first, so a tree missing every line reports watermark_text, while
            // one missing only the user line reports watermark_user.
            id = AppResources.Ids.watermark_text;
            // findChildViewById is generic, so the BorderTextView type is checked at this
            // assignment. A child with this id but another view class throws ClassCastException
            // rather than taking the missing-view path.
            BorderTextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }
            id = AppResources.Ids.watermark_name;
            BorderTextView nameView = ViewBindings.findChildViewById(rootView, id);
            if (nameView == null) {
                break missingId;
            }
            id = AppResources.Ids.watermark_user;
            BorderTextView userView = ViewBindings.findChildViewById(rootView, id);
            if (userView == null) {
                break missingId;
            }
            return new WatermarkLayoutBinding((LinearLayout) rootView, textView, nameView, userView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
