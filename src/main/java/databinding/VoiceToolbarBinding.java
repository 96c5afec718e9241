/*
 * Wraps an inflated voice_toolbar layout whose FrameLayout root holds a collapsed row (expand
 * button, short time) and an expanded row (close button, left, center and right images, long time,
 * collapse button). inflate creates the view tree and passes it to bind. bind resolves the ten
 * required children by ID in a fixed order, then either builds the binding with all of them or
 * throws, naming the first one it could not find. The fields are final, so a binding always refers
 * to the same views.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.R;

/**
 * View binding of layout/voice_toolbar.
 */
public final class VoiceToolbarBinding implements ViewBinding {
    /**
     * This is the root that getRoot returns; bind fills it by casting the view it is given to
     * FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout layoutCollapsed;

    @NonNull
    public final TextView btnExpand;

    @NonNull
    public final TextView textTimeShort;

    @NonNull
    public final LinearLayout layoutExpanded;

    @NonNull
    public final TextView btnClose;

    @NonNull
    public final ImageView btnLeft;

    @NonNull
    public final ImageView imgCenter;

    @NonNull
    public final ImageView btnRight;

    @NonNull
    public final TextView textTimeLong;

    @NonNull
    public final TextView btnCollapse;

    private VoiceToolbarBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout layoutCollapsed, @NonNull TextView btnExpand, @NonNull TextView textTimeShort, @NonNull LinearLayout layoutExpanded, @NonNull TextView btnClose, @NonNull ImageView btnLeft, @NonNull ImageView imgCenter, @NonNull ImageView btnRight, @NonNull TextView textTimeLong, @NonNull TextView btnCollapse) {
        this.rootView = rootView;
        this.layoutCollapsed = layoutCollapsed;
        this.btnExpand = btnExpand;
        this.textTimeShort = textTimeShort;
        this.layoutExpanded = layoutExpanded;
        this.btnClose = btnClose;
        this.btnLeft = btnLeft;
        this.imgCenter = imgCenter;
        this.btnRight = btnRight;
        this.textTimeLong = textTimeLong;
        this.btnCollapse = btnCollapse;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VoiceToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout params the layout declares for its root are not applied by
        // the inflater.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VoiceToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is told not to attach, so it returns the layout's root instead of the
        // parent. When attachToParent is true the root is added by hand, which needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.voice_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VoiceToolbarBinding bind(@NonNull View rootView) {
        // Tracks the ID being looked up. When a lookup returns null, the break leaves the labeled
        // block with id still set to that view's ID.
        int id;
        missingId: {
            // Lookups run in field order and stop at the first miss. With both layout_collapsed
            // and btn_close absent, the error names layout_collapsed.
            id = R.id.layout_collapsed;
            LinearLayout layoutCollapsed = ViewBindings.findChildViewById(rootView, id);
            if (layoutCollapsed == null) {
                break missingId;
            }
            id = R.id.btn_expand;
            TextView btnExpand = ViewBindings.findChildViewById(rootView, id);
            if (btnExpand == null) {
                break missingId;
            }
            id = R.id.text_time_short;
            TextView textTimeShort = ViewBindings.findChildViewById(rootView, id);
            if (textTimeShort == null) {
                break missingId;
            }
            id = R.id.layout_expanded;
            LinearLayout layoutExpanded = ViewBindings.findChildViewById(rootView, id);
            if (layoutExpanded == null) {
                break missingId;
            }
            id = R.id.btn_close;
            TextView btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }
            id = R.id.btn_left;
            ImageView btnLeft = ViewBindings.findChildViewById(rootView, id);
            if (btnLeft == null) {
                break missingId;
            }
            id = R.id.img_center;
            ImageView imgCenter = ViewBindings.findChildViewById(rootView, id);
            if (imgCenter == null) {
                break missingId;
            }
            id = R.id.btn_right;
            ImageView btnRight = ViewBindings.findChildViewById(rootView, id);
            if (btnRight == null) {
                break missingId;
            }
            id = R.id.text_time_long;
            TextView textTimeLong = ViewBindings.findChildViewById(rootView, id);
            if (textTimeLong == null) {
                break missingId;
            }
            id = R.id.btn_collapse;
            TextView btnCollapse = ViewBindings.findChildViewById(rootView, id);
            if (btnCollapse == null) {
                break missingId;
            }
            // Reached only when all ten lookups found a view; the root must be a FrameLayout or
            // this cast throws ClassCastException.
            return new VoiceToolbarBinding((FrameLayout) rootView, layoutCollapsed, btnExpand, textTimeShort, layoutExpanded, btnClose, btnLeft, imgCenter, btnRight, textTimeLong, btnCollapse);
        }
        // Turns the numeric ID into its full resource name, so the NullPointerException message
        // says which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
