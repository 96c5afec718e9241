/*
 * Binds the menu panel of the toolbar: five CheckedTextView entries whose checked state can be set
 * and read, and three plain TextView entries. inflate creates the tree and hands it to bind, and
 * ToolbarLayoutBinding also calls bind on the menu view it finds in its own tree. bind looks up
 * all eight children in declaration order and returns an instance only when each is present, so
 * every public field stays non-null for the binding's life.
 */
package app.ui.binding;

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

import app.resource.R;

/**
 * View binding of layout/toolbar_menu.
 */
public final class ToolbarMenuBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The CheckedTextView fields keep their checked state in the view itself; callers read or set
     * it with isChecked and setChecked.
     */
    @NonNull
    public final CheckedTextView flagItem;

    @NonNull
    public final CheckedTextView alwaysHideItem;

    @NonNull
    public final CheckedTextView modeItem;

    /**
     * Typed as a plain TextView, unlike the entries around it, so the binding offers no checked
     * state for this entry.
     */
    @NonNull
    public final TextView fileTransferItem;

    @NonNull
    public final CheckedTextView scrollbarItem;

    @NonNull
    public final TextView resetZoomItem;

    @NonNull
    public final CheckedTextView rightClickItem;

    @NonNull
    public final TextView resetZoomShortcut;

    private ToolbarMenuBinding(@NonNull LinearLayout rootView, @NonNull CheckedTextView flagItem, @NonNull CheckedTextView alwaysHideItem, @NonNull CheckedTextView modeItem, @NonNull TextView fileTransferItem, @NonNull CheckedTextView scrollbarItem, @NonNull TextView resetZoomItem, @NonNull CheckedTextView rightClickItem, @NonNull TextView resetZoomShortcut) {
        this.rootView = rootView;
        this.flagItem = flagItem;
        this.alwaysHideItem = alwaysHideItem;
        this.modeItem = modeItem;
        this.fileTransferItem = fileTransferItem;
        this.scrollbarItem = scrollbarItem;
        this.resetZoomItem = resetZoomItem;
        this.rightClickItem = rightClickItem;
        this.resetZoomShortcut = resetZoomShortcut;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarMenuBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so layout_ attributes on the menu root are ignored until the
        // caller adds it to a container with its own parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching is done by addView rather than by inflate, so the returned root is always the
        // menu layout and never the parent.
        View root = inflater.inflate(R.layout.toolbar_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarMenuBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups run in field order, and the first id absent from the tree is the one left in
            // id at the break. For example, a tree missing both scrollbar_item and reset_zoom_item
            // reports scrollbar_item.
            id = R.id.flag_item;
            CheckedTextView flagItem = ViewBindings.findChildViewById(rootView, id);
            if (flagItem == null) {
                break missingId;
            }
            id = R.id.always_hide_item;
            CheckedTextView alwaysHideItem = ViewBindings.findChildViewById(rootView, id);
            if (alwaysHideItem == null) {
                break missingId;
            }
            id = R.id.mode_item;
            CheckedTextView modeItem = ViewBindings.findChildViewById(rootView, id);
            if (modeItem == null) {
                break missingId;
            }
            id = R.id.file_transfer_item;
            TextView fileTransferItem = ViewBindings.findChildViewById(rootView, id);
            if (fileTransferItem == null) {
                break missingId;
            }
            id = R.id.scrollbar_item;
            CheckedTextView scrollbarItem = ViewBindings.findChildViewById(rootView, id);
            if (scrollbarItem == null) {
                break missingId;
            }
            id = R.id.reset_zoom_item;
            TextView resetZoomItem = ViewBindings.findChildViewById(rootView, id);
            if (resetZoomItem == null) {
                break missingId;
            }
            id = R.id.right_click_item;
            CheckedTextView rightClickItem = ViewBindings.findChildViewById(rootView, id);
            if (rightClickItem == null) {
                break missingId;
            }
            id = R.id.reset_zoom_shortcut;
            TextView resetZoomShortcut = ViewBindings.findChildViewById(rootView, id);
            if (resetZoomShortcut == null) {
                break missingId;
            }
            // The root cast comes last, so a tree with all eight children under a root that is not
            // a LinearLayout gets past every lookup and then throws ClassCastException.
            return new ToolbarMenuBinding((LinearLayout) rootView, flagItem, alwaysHideItem, modeItem, fileTransferItem, scrollbarItem, resetZoomItem, rightClickItem, resetZoomShortcut);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
