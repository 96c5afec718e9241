/*
 * Binds one toolbar entry, a checkable mode label and a settings icon, so the caller can set its
 * text, checked state and click handling through fields. The one-argument inflate forwards to the
 * three-argument one with no parent, which inflates and then calls bind. bind finds both children
 * in order before it builds the instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.R;

/**
 * View binding of layout/toolbar_item.
 */
public final class ToolbarItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CheckedTextView modeText;

    @NonNull
    public final ImageView settingsButton;

    private ToolbarItemBinding(@NonNull LinearLayout rootView, @NonNull CheckedTextView modeText, @NonNull ImageView settingsButton) {
        this.rootView = rootView;
        this.modeText = modeText;
        this.settingsButton = settingsButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout_ attributes on the root are not turned into layout
        // parameters; the caller supplies them when it adds the view to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.toolbar_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // mode_text is looked up before settings_button, so if both are absent the exception
            // names mode_text.
            id = R.id.mode_text;
            CheckedTextView modeText = ViewBindings.findChildViewById(rootView, id);
            if (modeText == null) {
                break missingId;
            }
            id = R.id.settings_button;
            ImageView settingsButton = ViewBindings.findChildViewById(rootView, id);
            if (settingsButton == null) {
                break missingId;
            }
            return new ToolbarItemBinding((LinearLayout) rootView, modeText, settingsButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
