/*
 * Binds a row layout to typed fields for a Button, a title TextView, an included header and the
 * root LinearLayout. inflate builds the view tree and hands it to bind. bind looks up each
 * required child by ID and either builds the binding or throws an exception naming the first ID it
 * could not find. The root is kept twice, as rootLayout for getRoot and as buttonContainer.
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

import app.resource.R;

public final class ButtonRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final Button button;

  @NonNull
  public final IncludedHeaderBinding row;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so instances come only from bind, which has already checked that every child is
   * non-null.
   */
  private ButtonRowBinding(@NonNull LinearLayout rootLayout, @NonNull Button button,
      @NonNull IncludedHeaderBinding row, @NonNull LinearLayout buttonContainer,
      @NonNull TextView titleText) {
    this.rootLayout = rootLayout;
    this.button = button;
    this.row = row;
    this.buttonContainer = buttonContainer;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ButtonRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent, if given, only supplies layout parameters.
    // Attaching is done by hand below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.lay_test_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonRowBinding bind(@NonNull View rootView) {
    // id always holds the last ID looked up, so after a break it names the missing view for the
    // exception message.
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.included_row;
      View row = ViewBindings.findChildViewById(rootView, id);
      if (row == null) {
        break missingId;
      }
      IncludedHeaderBinding bindingRow = IncludedHeaderBinding.bind(row);

      // This is the same object as the root, so buttonContainer and getRoot() return one view. The
      // cast throws ClassCastException if the root is not a LinearLayout.
      LinearLayout buttonContainer = (LinearLayout) rootView;

      id = R.id.row_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ButtonRowBinding((LinearLayout) rootView, button, bindingRow, buttonContainer,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
