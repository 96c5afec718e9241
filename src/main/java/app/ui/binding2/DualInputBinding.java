/*
 * Wraps an inflated linear-layout row that holds two text inputs and keeps both inputs in final
 * fields. The inflate overloads load AppResources.MenuRes.dual_input, optionally attach it to a
 * parent, and then call bind. Bind checks first_input and then second_input, and it throws naming
 * whichever of the two is missing first.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.rmm.AppResources;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DualInputBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final EditText firstInput;

    @NonNull
    public final EditText secondInput;

    /**
     * Private, so instances exist only after bind has found both inputs.
     */
    private DualInputBinding(
            @NonNull LinearLayout root,
            @NonNull EditText firstInput,
            @NonNull EditText secondInput
    ) {
        this.root = root;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static DualInputBinding bind(@NonNull View rootView) {
        // Tracks the id under lookup, so the thrown message reports the exact view that was not
        // found.
        int id;

        id = AppResources.IdRes.first_input;
        // Searches rootView's descendants; a wrong view type here surfaces as ClassCastException,
        // not as the missing-view error.
        EditText firstInput = (EditText) ViewBindings.findChildViewById(rootView, id);
        if (firstInput != null) {
            id = AppResources.IdRes.second_input;
            EditText secondInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (secondInput != null) {
                // The root is cast to LinearLayout, so binding a view whose root is another type
                // throws ClassCastException.
                return new DualInputBinding((LinearLayout) rootView, firstInput, secondInput);
            }
        }

        // If first_input is absent, second_input is never looked up, so the name reported is
        // first_input's even if both are missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static DualInputBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DualInputBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflates without attaching so that the attach decision below stays explicit; parent only
        // provides layout parameters.
        View root = inflater.inflate(AppResources.MenuRes.dual_input, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }
}
