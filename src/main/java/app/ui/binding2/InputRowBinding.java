/*
 * Binds a linear-layout input row with five required children: an edit field, a title, a checkbox,
 * a subtitle and footer text. The inflate overloads load AppResources.MenuRes.input_row, may
 * attach it to a parent, and then call bind. Bind resolves the ids row_input, row_title, check,
 * subtitle and footer_text in that order through nested null checks. It returns only when all five
 * are present, and otherwise it throws naming the first missing one. Each field is final and fixed
 * to the view found at bind time.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.rmm.AppResources;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class InputRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final EditText editText;

    @NonNull
    public final TextView titleText;

    /**
     * Bound to the shared id check, cast here to CheckBox; FormBinding casts the same id name to
     * CheckedTextView in its layout.
     */
    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView footerText;

    /**
     * Private; the arguments are positional and three of them are TextViews, so their order must
     * match the call in bind.
     */
    private InputRowBinding(
            @NonNull LinearLayout root,
            @NonNull EditText editText,
            @NonNull TextView titleText,
            @NonNull CheckBox checkBox,
            @NonNull TextView subtitleText,
            @NonNull TextView footerText
    ) {
        this.root = root;
        this.editText = editText;
        this.titleText = titleText;
        this.checkBox = checkBox;
        this.subtitleText = subtitleText;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static InputRowBinding bind(@NonNull View rootView) {
        // Updated before each lookup so that, on failure, it holds the id of the view that was not
        // found.
        int id;

        id = AppResources.IdRes.row_input;
        // The casts assume the layout's types; a mismatch throws ClassCastException rather than
        // the missing-view exception.
        EditText editText = (EditText) ViewBindings.findChildViewById(rootView, id);
        if (editText != null) {
            id = AppResources.IdRes.row_title;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                // check must resolve to a CheckBox, not merely a checkable view, or the cast
                // fails.
                id = AppResources.IdRes.check;
                CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
                if (checkBox != null) {
                    id = AppResources.IdRes.subtitle;
                    TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (subtitleText != null) {
                        // The footer uses the shared id footer_text, the same name
                        // TextInputRowBinding binds to its valueText.
                        id = AppResources.IdRes.footer_text;
                        TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (footerText != null) {
                            // The root must be a LinearLayout for this cast to succeed.
                            return new InputRowBinding((LinearLayout) rootView, editText, titleText, checkBox, subtitleText, footerText);
                        }
                    }
                }
            }
        }

        // E.g. with row_input and row_title found but check missing, id is check here; subtitle
        // and footer_text are never searched, so they are not reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static InputRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InputRowBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent only supplies layout parameters while inflating; the optional attach is done
        // explicitly below.
        View root = inflater.inflate(AppResources.MenuRes.input_row, parent, false);
        // A true flag requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
