/*
 * Controls whether a password field shows its text. It works as a small state machine driven by
 * taps on the TextInputLayout end icon. Each tap applies the current ToggleState through a host
 * that exposes the field and lets a state replace itself. setText picks the starting state:
 * pre-filled text gets ClearAndShowState, so the first tap wipes it, and later taps alternate
 * between masked and visible.
 */
package com.galsario.remote.login;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.VisibleForTesting;

import com.google.android.material.textfield.TextInputLayout;

public class PasswordVisibilityToggle {
    private final EditText editText;
    private ToggleState state;

    /**
     * States reach the field and swap the current state only through this host, never through the
     * toggle object itself.
     */
    private final ToggleHost toggleHost = new ToggleHost() {
        @Override
        public EditText getEditText() {
            return editText;
        }

        @Override
        public void setState(ToggleState toggleState) {
            PasswordVisibilityToggle.this.setState(toggleState);
        }
    };

    public interface ToggleHost {
        EditText getEditText();

        void setState(ToggleState state);
    }


    public static class ClearAndShowState extends ToggleState {

        @Override
        public void apply(ToggleHost host) {
            EditText editText = host.getEditText();
            if (editText == null) return;
            // Clears the pre-filled password, focuses the field and opens the soft keyboard so a
            // new value can be typed.
            editText.setText("");
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, 0);
            }
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            editText.setSelection(editText.getText().length());
            // Runs only once: after clearing, later taps use the plain masked/visible toggle.
            host.setState(new TogglePasswordState());
        }
    }

    public static class TogglePasswordState extends ToggleState {
        @Override
        public void apply(ToggleHost host) {
            EditText editText = host.getEditText();
            if (editText == null) return;
            // Visible text becomes masked, and any other method becomes visible. For example, the
            // masked field set up by the constructor turns visible on its first tap in this state.
            if (editText.getTransformationMethod().equals(HideReturnsTransformationMethod.getInstance())) {
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * The base apply does nothing, so a state that doesn't override it makes taps no-ops.
     */
    public abstract static class ToggleState {
        public void apply(ToggleHost host) {
        }
    }


    public PasswordVisibilityToggle(EditText passwordEdit, TextInputLayout toggle) {
        this.editText = passwordEdit;
        // The field starts masked whatever it held before.
        this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        toggle.setEndIconOnClickListener(v -> onEndIconClick(v));
    }

    private void onEndIconClick(View v) {
        toggle();
    }

    public ToggleState getState() {
        return state;
    }

    public Editable getText() {
        return editText.getText();
    }

    @VisibleForTesting
    public void toggle() {
        // state stays null until setText or setState is called, and until then taps do nothing.
        if (state != null) {
            state.apply(toggleHost);
        }
    }

    public void setState(ToggleState state) {
        // Compared by reference, so a new instance of the same state class still replaces the
        // current one.
        if (this.state != state) {
            this.state = state;
        }
    }

    public void setText(String text) {
        editText.setText(text);
        // TextUtils.isEmpty treats both null and "" as empty, so either leads to
        // TogglePasswordState.
        if (!TextUtils.isEmpty(text)) {
            setState(new ClearAndShowState());
            // Non-empty text set here is shown masked, even if the field was visible before.
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            setState(new TogglePasswordState());
        }
    }
}
