/*
 * Binds the table_seek layout, a TableLayout root holding a Button and a SeekBar. inflate creates
 * the tree and calls bind, which looks up the button and then the seek bar by id and throws a
 * NullPointerException naming the first missing one. Otherwise it casts the root and builds the
 * binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.AppResources;

public final class TableSeekBinding implements ViewBinding {
    @NonNull
    private final TableLayout rootView;

    @NonNull
    public final Button button;

    @NonNull
    public final SeekBar seekBar;

    private TableSeekBinding(@NonNull TableLayout rootView, @NonNull Button button, @NonNull SeekBar seekBar) {
        this.rootView = rootView;
        this.button = button;
        this.seekBar = seekBar;
    }

    @Override
    @NonNull
    public TableLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TableSeekBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TableSeekBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                           boolean attachToParent) {
        // Only layout params come from parent here; attaching happens by the addView below, so
        // attachToParent true with a null parent throws.
        View root = inflater.inflate(AppResources.Layouts.table_seek, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TableSeekBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // If both views are missing, the message names seek_button, since the search stops at the
        // first null.
        missingId: {
            id = AppResources.Ids.seek_button;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = AppResources.Ids.seek_bar;
            SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            // A root that is not a TableLayout throws ClassCastException after both lookups have
            // succeeded.
            return new TableSeekBinding((TableLayout) rootView, button, seekBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
