/*
 * Binds the toolbar panel: the touch mode list, the annotation and stylus entries, and a nested
 * binding for the menu. inflate creates the tree and calls bind, which looks up four ids in a
 * fixed order. Once the menu view is found, bind delegates to ToolbarMenuBinding.bind so the
 * menu's own children are checked too. Any failure stops construction with a NullPointerException
 * that names one resource id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.R;

/**
 * View binding of layout/toolbar_layout.
 */
public final class ToolbarLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView touchModeList;

    @NonNull
    public final LinearLayout annotationItem;

    @NonNull
    public final CheckedTextView stylusItem;

    /**
     * Nested binding for the menu; its fields give the menu's items without a second lookup from
     * the toolbar root.
     */
    @NonNull
    public final ToolbarMenuBinding menu;

    private ToolbarLayoutBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView touchModeList, @NonNull LinearLayout annotationItem, @NonNull CheckedTextView stylusItem, @NonNull ToolbarMenuBinding menu) {
        this.rootView = rootView;
        this.touchModeList = touchModeList;
        this.annotationItem = annotationItem;
        this.stylusItem = stylusItem;
        this.menu = menu;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.toolbar_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.touch_mode_list;
            RecyclerView touchModeList = ViewBindings.findChildViewById(rootView, id);
            if (touchModeList == null) {
                break missingId;
            }
            id = R.id.annotation_item;
            LinearLayout annotationItem = ViewBindings.findChildViewById(rootView, id);
            if (annotationItem == null) {
                break missingId;
            }
            id = R.id.stylus_item;
            CheckedTextView stylusItem = ViewBindings.findChildViewById(rootView, id);
            if (stylusItem == null) {
                break missingId;
            }
            // The menu is found as a plain View; its concrete type is checked only when
            // ToolbarMenuBinding.bind casts it to LinearLayout.
            id = R.id.menu;
            View menuView = ViewBindings.findChildViewById(rootView, id);
            if (menuView == null) {
                break missingId;
            }
            // A failure inside the nested bind throws with the menu's missing id, such as
            // flag_item, rather than one of this layout's ids, because the menu's exception passes
            // straight up.
            ToolbarMenuBinding menu = ToolbarMenuBinding.bind(menuView);
            return new ToolbarLayoutBinding((LinearLayout) rootView, touchModeList, annotationItem, stylusItem, menu);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
