/*
 * Binds a scrolling progress screen with thirteen required children: cancel, ok and retry buttons,
 * a button row, title, message, hint, detail, error, count and footer texts, a progress bar, and a
 * footer relative layout. The inflate overloads load AppResources.MenuRes.progress_form,
 * optionally attach it to a parent, and then call bind. Bind checks each id in turn through nested
 * null checks and builds the binding only when all are found. Otherwise it throws naming the first
 * id whose lookup returned null.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.rmm.AppResources;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProgressFormBinding implements ViewBinding {
    @NonNull
    private final ScrollView root;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final LinearLayout buttonRow;

    /**
     * Filled from progress_title, not from a shared title id.
     */
    @NonNull
    public final TextView titleText;

    @NonNull
    public final Button okButton;

    /**
     * Filled from progress_message.
     */
    @NonNull
    public final TextView messageText;

    @NonNull
    public final Button retryButton;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final TextView countText;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * A RelativeLayout found by id footer_layout; it is a child, unlike the root-reusing
     * contentLayout in other bindings.
     */
    @NonNull
    public final RelativeLayout footerLayout;

    /**
     * Filled from progress_footer, not from the footer_text id that the form and row bindings use.
     */
    @NonNull
    public final TextView footerText;

    /**
     * Private; most parameters are TextViews or Buttons, so the order here must match the call in
     * bind exactly or fields would silently swap.
     */
    private ProgressFormBinding(
            @NonNull ScrollView root,
            @NonNull Button cancelButton,
            @NonNull LinearLayout buttonRow,
            @NonNull TextView titleText,
            @NonNull Button okButton,
            @NonNull TextView messageText,
            @NonNull Button retryButton,
            @NonNull TextView hintText,
            @NonNull TextView detailText,
            @NonNull TextView errorText,
            @NonNull TextView countText,
            @NonNull ProgressBar progressBar,
            @NonNull RelativeLayout footerLayout,
            @NonNull TextView footerText
    ) {
        this.root = root;
        this.cancelButton = cancelButton;
        this.buttonRow = buttonRow;
        this.titleText = titleText;
        this.okButton = okButton;
        this.messageText = messageText;
        this.retryButton = retryButton;
        this.hintText = hintText;
        this.detailText = detailText;
        this.errorText = errorText;
        this.countText = countText;
        this.progressBar = progressBar;
        this.footerLayout = footerLayout;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    @NonNull
    public static ProgressFormBinding bind(@NonNull View rootView) {
        // Reassigned before each lookup so that, after the chain ends, it points at the missing
        // view.
        int id;

        id = AppResources.IdRes.cancel_button;
        // Each cast assumes the layout's type; a mismatch throws ClassCastException before the
        // missing-view path.
        Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (cancelButton != null) {
            id = AppResources.IdRes.button_row;
            LinearLayout buttonRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (buttonRow != null) {
                id = AppResources.IdRes.progress_title;
                TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (titleText != null) {
                    id = AppResources.IdRes.ok_button;
                    Button okButton = (Button) ViewBindings.findChildViewById(rootView, id);
                    if (okButton != null) {
                        id = AppResources.IdRes.progress_message;
                        TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (messageText != null) {
                            id = AppResources.IdRes.retry_button;
                            Button retryButton = (Button) ViewBindings.findChildViewById(rootView, id);
                            if (retryButton != null) {
                                id = AppResources.IdRes.hint_text;
                                TextView hintText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (hintText != null) {
                                    id = AppResources.IdRes.detail_text;
                                    TextView detailText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (detailText != null) {
                                        id = AppResources.IdRes.error_text;
                                        TextView errorText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (errorText != null) {
                                            id = AppResources.IdRes.count_text;
                                            TextView countText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (countText != null) {
                                                // The progress bar must be an
                                                // android.widget.ProgressBar for this cast.
                                                id = AppResources.IdRes.progress_bar;
                                                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                                                if (progressBar != null) {
                                                    id = AppResources.IdRes.footer_layout;
                                                    RelativeLayout footerLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
                                                    if (footerLayout != null) {
                                                        // The final lookup; reaching the constructor means
                                                        // all thirteen children were non-null.
                                                        id = AppResources.IdRes.progress_footer;
                                                        TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                        if (footerText != null) {
                                                            // Requires the root view itself to be a ScrollView.
                                                            return new ProgressFormBinding((ScrollView) rootView, cancelButton, buttonRow, titleText, okButton, messageText, retryButton, hintText, detailText, errorText, countText, progressBar, footerLayout, footerText);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // E.g. if every lookup through hint_text succeeds but detail_text is missing, id holds
        // detail_text and that name is reported; the later ids are never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ProgressFormBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressFormBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent only supplies layout parameters during inflation; attaching is a separate
        // step.
        View root = inflater.inflate(AppResources.MenuRes.progress_form, parent, false);
        // Needs a non-null parent when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
