/*
 * Wraps a relative-layout view that has no required children and exposes it both as root and as
 * contentLayout. Bind only checks rootView for null and casts it, so no id lookups can fail. The
 * inflate overloads load AppResources.MenuRes.relative_root, optionally attach it, and then bind.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.rmm.AppResources;

import androidx.viewbinding.ViewBinding;

public final class RelativeRootBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout root;

    /**
     * The same object as root; bind passes one RelativeLayout for both.
     */
    @NonNull
    public final RelativeLayout contentLayout;

    private RelativeRootBinding(
            @NonNull RelativeLayout root,
            @NonNull RelativeLayout contentLayout
    ) {
        this.root = root;
        this.contentLayout = contentLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static RelativeRootBinding bind(@NonNull View rootView) {
        // The only validation here, since there are no children to look up; the message names the
        // parameter, not a resource.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the view is not a RelativeLayout.
        RelativeLayout root = (RelativeLayout) rootView;
        return new RelativeRootBinding(root, root);
    }

    @NonNull
    public static RelativeRootBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RelativeRootBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent only provides layout parameters; attachment happens below if requested.
        View root = inflater.inflate(AppResources.MenuRes.relative_root, parent, false);
        // A true flag with a null parent throws on addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
