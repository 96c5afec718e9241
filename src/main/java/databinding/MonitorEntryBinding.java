/*
 * Wraps the monitor_entry layout, whose root is a single CheckedTextView, so bind is just a cast,
 * with no lookups and no missing-view error.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import res.R;

/**
 * View binding of layout/monitor_entry.
 */
public final class MonitorEntryBinding implements ViewBinding {
    @NonNull
    private final CheckedTextView rootView;

    /**
     * Refers to the same object as rootView, because the root is the only view.
     */
    @NonNull
    public final CheckedTextView checkedText;

    private MonitorEntryBinding(@NonNull CheckedTextView rootView, @NonNull CheckedTextView checkedText) {
        this.rootView = rootView;
        this.checkedText = checkedText;
    }

    @Override
    @NonNull
    public CheckedTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static MonitorEntryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MonitorEntryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent true requires a non-null parent; with false, parent only supplies layout
        // parameters for the root.
        View root = inflater.inflate(R.layout.monitor_entry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MonitorEntryBinding bind(@NonNull View rootView) {
        // A root of any type other than CheckedTextView fails here with ClassCastException.
        CheckedTextView checkedText = (CheckedTextView) rootView;
        return new MonitorEntryBinding((CheckedTextView) rootView, checkedText);
    }
}
