/*
 * Binds a linear-layout row with a text input and two text views, looked up by text_input,
 * subtitle and footer_text in that order. Bind returns the binding when all three exist and
 * otherwise throws naming the first missing id. The inflate overloads load
 * AppResources.MenuRes.text_input_row, may attach it to a parent, and then call bind.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.rmm.AppResources;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TextInputRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final EditText inputText;

    /**
     * Filled from the subtitle id, whatever its field name suggests.
     */
    @NonNull
    public final TextView labelText;

    /**
     * Filled from the footer_text id.
     */
    @NonNull
    public final TextView valueText;

    /**
     * Private; labelText and valueText are both TextViews, so the argument order in bind must
     * match this order.
     */
    private TextInputRowBinding(
            @NonNull LinearLayout root,
            @NonNull EditText inputText,
            @NonNull TextView labelText,
            @NonNull TextView valueText
    ) {
        this.root = root;
        this.inputText = inputText;
        this.labelText = labelText;
        this.valueText = valueText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static TextInputRowBinding bind(@NonNull View rootView) {
        // Records the id being searched, so the failure message names the missing view.
        int id;

        id = AppResources.IdRes.text_input;
        // A non-EditText view under text_input throws ClassCastException here.
        EditText inputText = (EditText) ViewBindings.findChildViewById(rootView, id);
        if (inputText != null) {
            id = AppResources.IdRes.subtitle;
            // subtitle is also the id InputRowBinding uses for its subtitleText.
            TextView labelText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (labelText != null) {
                id = AppResources.IdRes.footer_text;
                TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (valueText != null) {
                    // The root must be a LinearLayout for this cast.
                    return new TextInputRowBinding((LinearLayout) rootView, inputText, labelText, valueText);
                }
            }
        }

        // E.g. with text_input found but subtitle missing, id is subtitle here and footer_text is
        // never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TextInputRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TextInputRowBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflates detached so the parent only shapes layout parameters; the attach decision
        // follows.
        View root = inflater.inflate(AppResources.MenuRes.text_input_row, parent, false);
        // attachToParent true requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
