/*
 * Wraps a linear-layout row with a single required message TextView. Bind looks up message_text,
 * throws naming it if it is absent, and otherwise casts the root to LinearLayout and builds the
 * binding. The inflate overloads load AppResources.MenuRes.message_row, optionally attach it, and
 * delegate to bind.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.rmm.AppResources;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MessageRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView messageText;

    /**
     * Private, so a binding exists only once bind has found the message view.
     */
    private MessageRowBinding(
            @NonNull LinearLayout root,
            @NonNull TextView messageText
    ) {
        this.root = root;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static MessageRowBinding bind(@NonNull View rootView) {
        // With one required child, a single check suffices and id never changes before the error
        // path.
        int id = AppResources.IdRes.message_text;
        // ClassCastException results if the view under message_text is not a TextView.
        TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (messageText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root must be a LinearLayout for this cast.
        return new MessageRowBinding((LinearLayout) rootView, messageText);
    }

    @NonNull
    public static MessageRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MessageRowBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflates detached so parent only shapes the layout parameters; attaching follows when
        // requested.
        View root = inflater.inflate(AppResources.MenuRes.message_row, parent, false);
        // A null parent with attachToParent true throws on addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
