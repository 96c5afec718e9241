/*
 * Binds a layout rooted at a NestedScrollView with twenty-one required children: TextViews,
 * CheckedTextViews, FrameLayouts, a LinearLayout and a plain View. Both inflate methods inflate
 * the layout and pass its root to bind. bind resolves each child once, in a fixed order, into
 * final public fields, so callers reach any child with no further lookups. Binding is all or
 * nothing: the first child not found stops bind, and an exception naming its id is thrown.
 * bodyScroll is not a looked-up child but the root view itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.AppResources;

public final class NestedScrollBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final TextView titleText;

    /**
     * The root view stored again under this name; it is the same object getRoot returns.
     */
    @NonNull
    public final NestedScrollView bodyScroll;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final CheckedTextView checkOne;

    @NonNull
    public final FrameLayout frameOne;

    @NonNull
    public final TextView labelOne;

    @NonNull
    public final TextView labelTwo;

    @NonNull
    public final TextView labelThree;

    @NonNull
    public final CheckedTextView checkTwo;

    @NonNull
    public final FrameLayout frameTwo;

    @NonNull
    public final TextView labelFour;

    @NonNull
    public final FrameLayout frameThree;

    @NonNull
    public final CheckedTextView checkThree;

    @NonNull
    public final FrameLayout frameFour;

    /**
     * Typed as plain View, so a view of any class at that id satisfies the lookup.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final CheckedTextView checkFour;

    @NonNull
    public final FrameLayout frameFive;

    @NonNull
    public final CheckedTextView checkFive;

    @NonNull
    public final TextView labelFive;

    @NonNull
    public final LinearLayout contentRow;

    @NonNull
    public final TextView labelSix;

    @NonNull
    public final TextView labelSeven;

    /**
     * Private, so instances come only from bind, which passes a non-null value for every argument.
     */
    private NestedScrollBinding(@NonNull NestedScrollView rootView, @NonNull TextView titleText,
                                @NonNull NestedScrollView bodyScroll, @NonNull TextView subtitleText, @NonNull CheckedTextView checkOne,
                                @NonNull FrameLayout frameOne, @NonNull TextView labelOne, @NonNull TextView labelTwo,
                                @NonNull TextView labelThree, @NonNull CheckedTextView checkTwo, @NonNull FrameLayout frameTwo,
                                @NonNull TextView labelFour, @NonNull FrameLayout frameThree, @NonNull CheckedTextView checkThree,
                                @NonNull FrameLayout frameFour, @NonNull View divider, @NonNull CheckedTextView checkFour,
                                @NonNull FrameLayout frameFive, @NonNull CheckedTextView checkFive, @NonNull TextView labelFive,
                                @NonNull LinearLayout contentRow, @NonNull TextView labelSix, @NonNull TextView labelSeven) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.bodyScroll = bodyScroll;
        this.subtitleText = subtitleText;
        this.checkOne = checkOne;
        this.frameOne = frameOne;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.checkTwo = checkTwo;
        this.frameTwo = frameTwo;
        this.labelFour = labelFour;
        this.frameThree = frameThree;
        this.checkThree = checkThree;
        this.frameFour = frameFour;
        this.divider = divider;
        this.checkFour = checkFour;
        this.frameFive = frameFive;
        this.checkFive = checkFive;
        this.labelFive = labelFive;
        this.contentRow = contentRow;
        this.labelSix = labelSix;
        this.labelSeven = labelSeven;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Convenience form with no parent: the root stays detached and, lacking a container, gets no
     * layout params from one.
     */
    @NonNull
    public static NestedScrollBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NestedScrollBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Inflating with attach false makes the call return the layout root; a given parent is
        // used only to build layout params.
        View root = inflater.inflate(AppResources.IdIds.nested_scroll, parent, false);
        // parent must be non-null when attachToParent is true, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NestedScrollBinding bind(@NonNull View view) {
        // Breaks out with the id of the first required child that is missing.
        int id;
        // Lookups follow the declared field order. With both checkTwo and labelSeven absent, the
        // exception names checkTwo's id. Children found before the first gap are simply dropped
        // when the block is left.
        missingId: {
            id = AppResources.MenuIds.title_text;
            TextView titleText = ViewBindings.findChildViewById(view, id);
            if (titleText == null) {
                break missingId;
            }

            // No lookup happens here, so id still holds the title id. A root that is not a
            // NestedScrollView fails at this cast with ClassCastException before any further child
            // is checked.
            NestedScrollView bodyScroll = (NestedScrollView) view;

            id = AppResources.MenuIds.subtitle_text;
            TextView subtitleText = ViewBindings.findChildViewById(view, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = AppResources.MenuIds.check_one;
            // If a view exists under this id but is not a CheckedTextView, the implicit cast of
            // the generic result throws ClassCastException instead of taking the missing-id path.
            CheckedTextView checkOne = ViewBindings.findChildViewById(view, id);
            if (checkOne == null) {
                break missingId;
            }

            id = AppResources.MenuIds.frame_one;
            FrameLayout frameOne = ViewBindings.findChildViewById(view, id);
            if (frameOne == null) {
                break missingId;
            }

            id = AppResources.MenuIds.label_one;
            TextView labelOne = ViewBindings.findChildViewById(view, id);
            if (labelOne == null) {
                break missingId;
            }

            id = AppResources.MenuIds.label_two;
            TextView labelTwo = ViewBindings.findChildViewById(view, id);
            if (labelTwo == null) {
                break missingId;
            }

            id = AppResources.MenuIds.label_three;
            TextView labelThree = ViewBindings.findChildViewById(view, id);
            if (labelThree == null) {
                break missingId;
            }

            id = AppResources.MenuIds.check_two;
            CheckedTextView checkTwo = ViewBindings.findChildViewById(view, id);
            if (checkTwo == null) {
                break missingId;
            }

            id = AppResources.MenuIds.frame_two;
            FrameLayout frameTwo = ViewBindings.findChildViewById(view, id);
            if (frameTwo == null) {
                break missingId;
            }

            id = AppResources.MenuIds.label_four;
            TextView labelFour = ViewBindings.findChildViewById(view, id);
            if (labelFour == null) {
                break missingId;
            }

            id = AppResources.MenuIds.frame_three;
            FrameLayout frameThree = ViewBindings.findChildViewById(view, id);
            if (frameThree == null) {
                break missingId;
            }

            id = AppResources.MenuIds.check_three;
            CheckedTextView checkThree = ViewBindings.findChildViewById(view, id);
            if (checkThree == null) {
                break missingId;
            }

            id = AppResources.MenuIds.frame_four;
            FrameLayout frameFour = ViewBindings.findChildViewById(view, id);
            if (frameFour == null) {
                break missingId;
            }

            id = AppResources.MenuIds.divider;
            // Declared as View, so this check only tests presence and never the widget type.
            View divider = ViewBindings.findChildViewById(view, id);
            if (divider == null) {
                break missingId;
            }

            id = AppResources.MenuIds.check_four;
            CheckedTextView checkFour = ViewBindings.findChildViewById(view, id);
            if (checkFour == null) {
                break missingId;
            }

            id = AppResources.MenuIds.frame_five;
            FrameLayout frameFive = ViewBindings.findChildViewById(view, id);
            if (frameFive == null) {
                break missingId;
            }

            id = AppResources.MenuIds.check_five;
            CheckedTextView checkFive = ViewBindings.findChildViewById(view, id);
            if (checkFive == null) {
                break missingId;
            }

            id = AppResources.MenuIds.label_five;
            TextView labelFive = ViewBindings.findChildViewById(view, id);
            if (labelFive == null) {
                break missingId;
            }

            id = AppResources.MenuIds.content_row;
            LinearLayout contentRow = ViewBindings.findChildViewById(view, id);
            if (contentRow == null) {
                break missingId;
            }

            id = AppResources.MenuIds.label_six;
            TextView labelSix = ViewBindings.findChildViewById(view, id);
            if (labelSix == null) {
                break missingId;
            }

            id = AppResources.MenuIds.label_seven;
            TextView labelSeven = ViewBindings.findChildViewById(view, id);
            if (labelSeven == null) {
                break missingId;
            }

            // The root is cast again here for rootView; it is the same object already held in
            // bodyScroll.
            return new NestedScrollBinding((NestedScrollView) view, titleText, bodyScroll,
                    subtitleText, checkOne, frameOne, labelOne, labelTwo, labelThree, checkTwo,
                    frameTwo, labelFour, frameThree, checkThree, frameFour, divider, checkFour,
                    frameFive, checkFive, labelFive, contentRow, labelSix, labelSeven);
        }
        // Resolves the failing id to its resource name for the message; getResourceName throws
        // Resources.NotFoundException if the id has no name.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
