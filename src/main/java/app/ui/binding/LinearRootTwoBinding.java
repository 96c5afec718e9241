/*
 * Holds only the LinearLayout root of its layout, with no child views bound. inflate inflates the
 * layout and hands the tree to bind, which rejects null and casts the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.resource.R;

public final class LinearRootTwoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  private LinearRootTwoBinding(@NonNull LinearLayout rootLayout) {
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static LinearRootTwoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinearRootTwoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so a parent only supplies layout parameters. Attaching is done by
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.lay_extra_option_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinearRootTwoBinding bind(@NonNull View rootView) {
    // Checked at run time because the annotation does not prevent a null argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException.
    return new LinearRootTwoBinding((LinearLayout) rootView);
  }
}
