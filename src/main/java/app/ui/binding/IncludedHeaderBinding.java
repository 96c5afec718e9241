package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for the included_header layout, which other layouts include; the including binding finds the
 * include's root by its id and passes it to bind.
 */
public final class IncludedHeaderBinding implements ViewBinding {
    @NonNull private final LinearLayout root;

    private IncludedHeaderBinding(@NonNull LinearLayout root) {
        this.root = root;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static IncludedHeaderBinding bind(@NonNull View rootView) {
        if(rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new IncludedHeaderBinding((LinearLayout) rootView);
    }
}
