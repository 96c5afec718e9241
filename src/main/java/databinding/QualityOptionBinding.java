/*
 * Wraps the quality_option layout, whose root is a single CheckedTextView, so bind is just a cast,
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
 * View binding of layout/quality_option.
 */
public final class QualityOptionBinding implements ViewBinding {
    @NonNull
    private final CheckedTextView rootView;

    /**
     * Refers to the same object as rootView, because the root is the only view.
     */
    @NonNull
    public final CheckedTextView textOption;

    private QualityOptionBinding(@NonNull CheckedTextView rootView, @NonNull CheckedTextView textOption) {
        this.rootView = rootView;
        this.textOption = textOption;
    }

    @Override
    @NonNull
    public CheckedTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static QualityOptionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static QualityOptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent true requires a non-null parent; with false, parent only supplies layout
        // parameters for the root.
        View root = inflater.inflate(R.layout.quality_option, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static QualityOptionBinding bind(@NonNull View rootView) {
        // A root of any type other than CheckedTextView fails here with ClassCastException.
        CheckedTextView textOption = (CheckedTextView) rootView;
        return new QualityOptionBinding((CheckedTextView) rootView, textOption);
    }
}
