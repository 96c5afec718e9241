/*
 * Wraps a layout whose root is itself a StKeyboardView and exposes that one view both through
 * getRoot and as the keyboard field. inflate builds it from its layout, and bind checks for null
 * and casts; there are no child lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.resource.R;

import com.galsario.remote.keyboard.mvp.view.impl.StKeyboardView;

public final class KeyboardPanelBinding implements ViewBinding {
  @NonNull
  private final StKeyboardView rootView;

  @NonNull
  public final StKeyboardView keyboard;

  private KeyboardPanelBinding(@NonNull StKeyboardView rootView, @NonNull StKeyboardView keyboard) {
    this.rootView = rootView;
    this.keyboard = keyboard;
  }

  @Override
  @NonNull
  public StKeyboardView getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyboardPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeyboardPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; the addView below requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.st_keyboard_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeyboardPanelBinding bind(@NonNull View rootView) {
    // Checked explicitly despite the annotation, since the annotation alone does not stop a null
    // at run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is any other view type; otherwise keyboard and
    // rootView are the same object.
    StKeyboardView keyboard = (StKeyboardView) rootView;

    return new KeyboardPanelBinding((StKeyboardView) rootView, keyboard);
  }
}
