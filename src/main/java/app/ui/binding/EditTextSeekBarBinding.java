/*
 * Wraps a layout whose LinearLayout root holds six required children: three ImageViews, an
 * EditText, a SeekBar and a TextView. Both inflate methods end in bind, which looks up each child
 * once and keeps it in a final field. Binding is all or nothing: a missing child makes bind throw,
 * so no partly filled object is ever returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.AppResources;

public final class EditTextSeekBarBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind fills it by casting the passed view to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView firstImage;

    @NonNull
    public final EditText editText;

    @NonNull
    public final ImageView secondImage;

    @NonNull
    public final ImageView thirdImage;

    @NonNull
    public final SeekBar seekBar;

    @NonNull
    public final TextView textView;

    private EditTextSeekBarBinding(@NonNull LinearLayout rootView, @NonNull ImageView firstImage, @NonNull EditText editText,
                                   @NonNull ImageView secondImage, @NonNull ImageView thirdImage, @NonNull SeekBar seekBar, @NonNull TextView textView) {
        this.rootView = rootView;
        this.firstImage = firstImage;
        this.editText = editText;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
        this.seekBar = seekBar;
        this.textView = textView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root is left detached and gets no layout params from a container.
     */
    @NonNull
    public static EditTextSeekBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditTextSeekBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is passed as false so inflate returns the layout root rather than the parent,
        // while the parent still supplies layout params; attaching is done below.
        View root = inflater.inflate(AppResources.IdIds.edit_text_seek_bar, parent, false);
        // parent must be non-null whenever attachToParent is true, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditTextSeekBarBinding bind(@NonNull View view) {
        // Breaks out with the id of the first required child that is missing.
        int id;
        // Lookups run in field order, so if the EditText and the SeekBar are both absent, the
        // EditText's id is reported. A view found under an id but of another class fails the
        // implicit generic cast with ClassCastException instead of taking this path.
        missingId: {
            id = AppResources.MenuIds.edit_first_image;
            ImageView firstImage = ViewBindings.findChildViewById(view, id);
            if (firstImage == null) {
                break missingId;
            }

            id = AppResources.MenuIds.edit_text;
            EditText editText = ViewBindings.findChildViewById(view, id);
            if (editText == null) {
                break missingId;
            }

            id = AppResources.MenuIds.edit_second_image;
            ImageView secondImage = ViewBindings.findChildViewById(view, id);
            if (secondImage == null) {
                break missingId;
            }

            id = AppResources.MenuIds.edit_third_image;
            ImageView thirdImage = ViewBindings.findChildViewById(view, id);
            if (thirdImage == null) {
                break missingId;
            }

            id = AppResources.MenuIds.edit_seek_bar;
            SeekBar seekBar = ViewBindings.findChildViewById(view, id);
            if (seekBar == null) {
                break missingId;
            }

            id = AppResources.MenuIds.edit_text_label;
            TextView textView = ViewBindings.findChildViewById(view, id);
            if (textView == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a LinearLayout.
            return new EditTextSeekBarBinding((LinearLayout) view, firstImage, editText,
                    secondImage, thirdImage, seekBar, textView);
        }
        // getResourceName turns the failing numeric id into its resource name for the message, and
        // throws Resources.NotFoundException if the id has none.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
