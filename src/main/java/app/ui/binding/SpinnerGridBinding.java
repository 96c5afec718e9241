/*
 * Binds the spinner_grid layout, the widest here: a frame, an EditText, an image, a Spinner, a
 * GridView and two labels under a LinearLayout root. Both inflate overloads funnel into bind,
 * which resolves the seven children one by one in field order. The first lookup that returns null
 * ends the search, and its id's resource name is thrown in a NullPointerException, so a returned
 * binding has every field set. The edit_text and edit_label ids are the same ones ImageEditBinding
 * uses, and here they are looked up only within this root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.AppResources;

public final class SpinnerGridBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final EditText editText;

    @NonNull
    public final ImageView image;

    @NonNull
    public final Spinner spinner;

    @NonNull
    public final GridView grid;

    @NonNull
    public final TextView label;

    @NonNull
    public final TextView secondLabel;

    /**
     * Private, so instances come only from bind with the root and all seven children resolved.
     */
    private SpinnerGridBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout frame, @NonNull EditText editText,
                               @NonNull ImageView image, @NonNull Spinner spinner, @NonNull GridView grid,
                               @NonNull TextView label, @NonNull TextView secondLabel) {
        this.rootView = rootView;
        this.frame = frame;
        this.editText = editText;
        this.image = image;
        this.spinner = spinner;
        this.grid = grid;
        this.label = label;
        this.secondLabel = secondLabel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SpinnerGridBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SpinnerGridBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                             boolean attachToParent) {
        // parent is passed for layout params while the inflater is told not to attach; the addView
        // below attaches on request and needs a non-null parent.
        View root = inflater.inflate(AppResources.Layouts.spinner_grid, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SpinnerGridBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // Order is frame, edit text, image, spinner, grid, label, second label; e.g. if the
        // spinner and both labels are missing, the error names spinner_grid_spinner and the later
        // lookups never run.
        missingId: {
            id = AppResources.Ids.spinner_grid_frame;
            FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
            if (frame == null) {
                break missingId;
            }

            id = AppResources.Ids.edit_text;
            EditText editText = ViewBindings.findChildViewById(rootView, id);
            if (editText == null) {
                break missingId;
            }

            id = AppResources.Ids.spinner_grid_image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = AppResources.Ids.spinner_grid_spinner;
            Spinner spinner = ViewBindings.findChildViewById(rootView, id);
            if (spinner == null) {
                break missingId;
            }

            id = AppResources.Ids.spinner_grid_grid;
            GridView grid = ViewBindings.findChildViewById(rootView, id);
            if (grid == null) {
                break missingId;
            }

            id = AppResources.Ids.edit_label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            id = AppResources.Ids.spinner_grid_second_label;
            TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
            if (secondLabel == null) {
                break missingId;
            }

            // The LinearLayout cast runs last, after all seven lookups, so a wrong root type
            // surfaces as ClassCastException only once every child exists.
            return new SpinnerGridBinding((LinearLayout) rootView, frame, editText, image, spinner, grid, label,
                    secondLabel);
        }
        // id is whatever was assigned just before the failing lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
