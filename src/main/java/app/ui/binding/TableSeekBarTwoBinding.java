/*
 * Binds the table_seek_bar_two layout, whose TableLayout root holds one required SeekBar; the
 * inflate methods create the layout and pass it to bind, which finds the SeekBar once or throws
 * naming its id.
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

public final class TableSeekBarTwoBinding implements ViewBinding {
    @NonNull
    private final TableLayout rootView;

    @NonNull
    public final SeekBar seekBar;

    private TableSeekBarTwoBinding(@NonNull TableLayout rootView, @NonNull SeekBar seekBar) {
        this.rootView = rootView;
        this.seekBar = seekBar;
    }

    @Override
    @NonNull
    public TableLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TableSeekBarTwoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TableSeekBarTwoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // Attach is false so inflate returns the layout root; a given parent only contributes
        // layout params.
        View root = inflater.inflate(AppResources.IdIds.table_seek_bar_two, parent, false);
        // parent must be non-null whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TableSeekBarTwoBinding bind(@NonNull View view) {
        // Breaks out with the id of the first required child that is missing.
        int id;
        missingId: {
            id = AppResources.MenuIds.seek_bar_two;
            // A view of another class under this id fails the implicit generic cast with
            // ClassCastException rather than being reported as missing.
            SeekBar seekBar = ViewBindings.findChildViewById(view, id);
            if (seekBar == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a TableLayout.
            return new TableSeekBarTwoBinding((TableLayout) view, seekBar);
        }
        // Only the SeekBar's id can reach this point; getResourceName turns it into its resource
        // name for the message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
