/*
 * Gives typed access to the title and message text views and the positive and negative buttons of
 * an inflated dialog_buttons tree. Both inflate overloads load the layout and pass its root to
 * bind. bind looks the four children up in a fixed order and builds the binding only when every
 * one is found, else it throws a NullPointerException naming the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.AppResources;

/**
 * Layout binding for dialog_buttons
 */
public final class DialogButtonsBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final TextView titleText;
    @NonNull public final TextView messageText;
    @NonNull public final Button positiveButton;
    @NonNull public final Button negativeButton;

    private DialogButtonsBinding( @NonNull LinearLayout root,
    @NonNull TextView titleText,
    @NonNull TextView messageText,
    @NonNull Button positiveButton,
    @NonNull Button negativeButton) {
        this.root = root;
        this.titleText = titleText;
        this.messageText = messageText;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static DialogButtonsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed to the inflater with attach false so the root gets matching layout
     * params, then added by hand only when attachToParent is true, in which case parent must not
     * be null.
     */
    @NonNull
    public static DialogButtonsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(AppResources.IdIds.dialog_buttons, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogButtonsBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run title, message, positive, negative; a break leaves id at the failed one, so
        // later children are not searched.
        do {
        
        id = AppResources.MenuIds.title_text;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(titleText == null) {
            break;
        }
        
        id = AppResources.MenuIds.message_text;
        TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(messageText == null) {
            break;
        }
        
        id = AppResources.MenuIds.positive_button;
        Button positiveButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if(positiveButton == null) {
            break;
        }
        
        id = AppResources.MenuIds.negative_button;
        Button negativeButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if(negativeButton == null) {
            break;
        }
        
        return new DialogButtonsBinding((LinearLayout) rootView, titleText, messageText, positiveButton, negativeButton);
        } while(false);

        // For example, with the first three found and negative_button absent, id holds
        // negative_button and the message names that resource.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
