/*
 * Gives typed access to the confirm and cancel buttons of an inflated button_bar tree. Both
 * inflate overloads load the layout and hand its root to bind, which finds the two buttons in
 * order and throws a NullPointerException naming the first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.AppResources;

/**
 * Layout binding for button_bar
 */
public final class ButtonBarBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final Button confirmButton;
    @NonNull public final Button cancelButton;

    private ButtonBarBinding( @NonNull LinearLayout root,
    @NonNull Button confirmButton,
    @NonNull Button cancelButton) {
        this.root = root;
        this.confirmButton = confirmButton;
        this.cancelButton = cancelButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ButtonBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Only attachToParent true adds the root to parent, so a null parent is allowed only when it
     * is false; parent still reaches the inflater so the root's layout params are built from it.
     */
    @NonNull
    public static ButtonBarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(AppResources.IdIds.button_bar, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ButtonBarBinding bind(@NonNull View rootView) {
        int id;
        // The run-once loop lets either lookup break to the error path with id naming the button
        // not found; if confirm_button is absent, cancel_button is never searched for.
        do {
        
        id = AppResources.MenuIds.confirm_button;
        Button confirmButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if(confirmButton == null) {
            break;
        }
        
        id = AppResources.MenuIds.cancel_button;
        Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if(cancelButton == null) {
            break;
        }
        
        // The cast of the root to LinearLayout runs only after both buttons are found.
        return new ButtonBarBinding((LinearLayout) rootView, confirmButton, cancelButton);
        } while(false);

        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
