/*
 * Binds a layout rooted at a TableLayout with one required SeekBar; the inflate methods build the
 * layout and defer to bind, which finds the SeekBar once or throws naming its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.AppResources;

public final class TableSeekBarBinding implements ViewBinding {
    @NonNull
    private final TableLayout rootView;

    @NonNull
    public final SeekBar seekBar;

    private TableSeekBarBinding(@NonNull TableLayout rootView, @NonNull SeekBar seekBar) {
        this.rootView = rootView;
        this.seekBar = seekBar;
    }

    @Override
    @NonNull
    public TableLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TableSeekBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TableSeekBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false so the returned view is the layout root; a given parent only provides
        // layout params.
        View root = inflater.inflate(AppResources.IdIds.table_seek_bar, parent, false);
        // parent must be non-null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TableSeekBarBinding bind(@NonNull View view) {
        // Breaks out with the id of the first required child that is missing.
        int id;
        missingId: {
            id = AppResources.MenuIds.seek_bar;
            // If a view with this id exists but is not a SeekBar, the implicit generic cast throws
            // ClassCastException instead of taking the missing-id path.
            SeekBar seekBar = ViewBindings.findChildViewById(view, id);
            if (seekBar == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a TableLayout.
            return new TableSeekBarBinding((TableLayout) view, seekBar);
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
