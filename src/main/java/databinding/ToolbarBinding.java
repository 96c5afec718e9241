/*
 * Binds a toolbar view tree in which only two views are required. bind looks up toggle_button and
 * keyboard_button with the usual labelled-block check, then searches twenty-one further IDs with
 * no check, storing null for each one the tree lacks. inflate always uses the session_toolbar
 * resource, so a tree from any other layout has to be inflated elsewhere and passed to bind.
 * Callers must null-check every @Nullable field before use, because which ones are set depends
 * only on which IDs the bound tree contains.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.R;

/**
 * View binding shared by layout/session_toolbar (SessionToolbarView) and layout/toolbar (ToolbarView).
 * Views that only one of the two layouts has are null for the other.
 */
public final class ToolbarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Required: bind throws if no view with ID toggle_button is found, so this field is never null
     * in a built instance.
     */
    @NonNull
    public final ImageView toggleButton;

    /**
     * Required like toggleButton; the only other lookup that can end binding with a missing-view
     * error.
     */
    @NonNull
    public final TextView keyboardButton;

    /**
     * First of the optional fields. From here on, each field is null when the bound tree has no
     * view with its ID.
     */
    @Nullable
    public final TextView credentialButton;

    @Nullable
    public final TextView controlButton;

    @Nullable
    public final TextView monitorButton;

    @Nullable
    public final TextView trackpadButton;

    @Nullable
    public final TextView specialKeysButton;

    @Nullable
    public final TextView touchModeButton;

    @Nullable
    public final TextView resetButton;

    @Nullable
    public final TextView exitButton;

    @Nullable
    public final ImageView annotationButton;

    @Nullable
    public final ImageView menuGroup;

    /**
     * Typed ViewGroup, so the view found for button_container must be some ViewGroup subclass, or
     * the assignment in bind fails with ClassCastException.
     */
    @Nullable
    public final ViewGroup buttonContainer;

    /**
     * Plain View fields accept a view of any class that has the matching ID.
     */
    @Nullable
    public final View toolbarPanel;

    @Nullable
    public final View handleView;

    @Nullable
    public final View statusIndicator;

    @Nullable
    public final ImageView lockButton;

    @Nullable
    public final TextView touchButton;

    @Nullable
    public final TextView backButton;

    @Nullable
    public final ImageView optionButton;

    @Nullable
    public final TextView secondaryButton;

    @Nullable
    public final View extraLayout;

    @Nullable
    public final View lockOverlay;

    /**
     * Stores the found views as given, including null for every optional ID the tree did not
     * contain.
     */
    private ToolbarBinding(@NonNull LinearLayout rootView, @NonNull ImageView toggleButton, @NonNull TextView keyboardButton, @Nullable TextView credentialButton, @Nullable TextView controlButton, @Nullable TextView monitorButton, @Nullable TextView trackpadButton, @Nullable TextView specialKeysButton, @Nullable TextView touchModeButton, @Nullable TextView resetButton, @Nullable TextView exitButton, @Nullable ImageView annotationButton, @Nullable ImageView menuGroup, @Nullable ViewGroup buttonContainer, @Nullable View toolbarPanel, @Nullable View handleView, @Nullable View statusIndicator, @Nullable ImageView lockButton, @Nullable TextView touchButton, @Nullable TextView backButton, @Nullable ImageView optionButton, @Nullable TextView secondaryButton, @Nullable View extraLayout, @Nullable View lockOverlay) {
        this.rootView = rootView;
        this.toggleButton = toggleButton;
        this.keyboardButton = keyboardButton;
        this.credentialButton = credentialButton;
        this.controlButton = controlButton;
        this.monitorButton = monitorButton;
        this.trackpadButton = trackpadButton;
        this.specialKeysButton = specialKeysButton;
        this.touchModeButton = touchModeButton;
        this.resetButton = resetButton;
        this.exitButton = exitButton;
        this.annotationButton = annotationButton;
        this.menuGroup = menuGroup;
        this.buttonContainer = buttonContainer;
        this.toolbarPanel = toolbarPanel;
        this.handleView = handleView;
        this.statusIndicator = statusIndicator;
        this.lockButton = lockButton;
        this.touchButton = touchButton;
        this.backButton = backButton;
        this.optionButton = optionButton;
        this.secondaryButton = secondaryButton;
        this.extraLayout = extraLayout;
        this.lockOverlay = lockOverlay;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates session_toolbar. attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.session_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarBinding bind(@NonNull View rootView) {
        // id is set only for the two required lookups, so the error path can only ever name
        // toggle_button or keyboard_button.
        int id;
        missingId: {
            id = R.id.toggle_button;
            ImageView toggleButton = ViewBindings.findChildViewById(rootView, id);
            if (toggleButton == null) {
                break missingId;
            }
            id = R.id.keyboard_button;
            TextView keyboardButton = ViewBindings.findChildViewById(rootView, id);
            if (keyboardButton == null) {
                break missingId;
            }
            // None of the optional lookups reassigns id or breaks, so a missing view becomes a
            // null argument rather than an error. A view with the right ID but the wrong type
            // still fails with ClassCastException.
            TextView credentialButton = ViewBindings.findChildViewById(rootView, R.id.credential_button);
            TextView controlButton = ViewBindings.findChildViewById(rootView, R.id.control_button);
            TextView monitorButton = ViewBindings.findChildViewById(rootView, R.id.monitor_button);
            TextView trackpadButton = ViewBindings.findChildViewById(rootView, R.id.trackpad_button);
            TextView specialKeysButton = ViewBindings.findChildViewById(rootView, R.id.special_keys_button);
            TextView touchModeButton = ViewBindings.findChildViewById(rootView, R.id.touch_mode_button);
            TextView resetButton = ViewBindings.findChildViewById(rootView, R.id.reset_button);
            TextView exitButton = ViewBindings.findChildViewById(rootView, R.id.exit_button);
            ImageView annotationButton = ViewBindings.findChildViewById(rootView, R.id.annotation_button);
            ImageView menuGroup = ViewBindings.findChildViewById(rootView, R.id.menu_group);
            ViewGroup buttonContainer = ViewBindings.findChildViewById(rootView, R.id.button_container);
            View toolbarPanel = ViewBindings.findChildViewById(rootView, R.id.toolbar_panel);
            View handleView = ViewBindings.findChildViewById(rootView, R.id.handle_view);
            View statusIndicator = ViewBindings.findChildViewById(rootView, R.id.status_indicator);
            ImageView lockButton = ViewBindings.findChildViewById(rootView, R.id.lock_button);
            TextView touchButton = ViewBindings.findChildViewById(rootView, R.id.touch_button);
            TextView backButton = ViewBindings.findChildViewById(rootView, R.id.back_button);
            ImageView optionButton = ViewBindings.findChildViewById(rootView, R.id.option_button);
            TextView secondaryButton = ViewBindings.findChildViewById(rootView, R.id.secondary_button);
            View extraLayout = ViewBindings.findChildViewById(rootView, R.id.extra_layout);
            View lockOverlay = ViewBindings.findChildViewById(rootView, R.id.lock_overlay);
            // Argument order must match the constructor's parameter list exactly. Many adjacent
            // parameters share a type, so a swap would compile and bind views to the wrong fields.
            return new ToolbarBinding((LinearLayout) rootView, toggleButton, keyboardButton, credentialButton, controlButton, monitorButton, trackpadButton, specialKeysButton, touchModeButton, resetButton, exitButton, annotationButton, menuGroup, buttonContainer, toolbarPanel, handleView, statusIndicator, lockButton, touchButton, backButton, optionButton, secondaryButton, extraLayout, lockOverlay);
        }
        // Example: a tree with toggle_button but no keyboard_button reaches here with id set to
        // R.id.keyboard_button, while a tree missing only exit_button never does.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
