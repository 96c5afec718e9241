/*
 * Binds an item layout under a LinearLayout root: an included header, a title TextView, two
 * ImageViews, a FrameLayout and an inner LinearLayout. inflate creates the tree and delegates to
 * bind. bind finds the children in order, wrapping the included view in an IncludedHeaderBinding
 * as soon as it is found, and throws an exception naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.R;

public final class ImageItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final IncludedHeaderBinding includedRow;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * Private, so instances come only from bind, with every child present.
   */
  private ImageItemBinding(@NonNull LinearLayout rootLayout,
      @NonNull IncludedHeaderBinding includedRow, @NonNull TextView titleText,
      @NonNull ImageView firstIcon, @NonNull FrameLayout frameContainer,
      @NonNull ImageView secondIcon, @NonNull LinearLayout contentLayout) {
    this.rootLayout = rootLayout;
    this.includedRow = includedRow;
    this.titleText = titleText;
    this.firstIcon = firstIcon;
    this.frameContainer = frameContainer;
    this.secondIcon = secondIcon;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ImageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; when attachment is requested, addView below does it and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.lay_file_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageItemBinding bind(@NonNull View rootView) {
    // Tracks the ID of the current lookup so the error path can name the missing view.
    int id;
    missingId: {
      id = R.id.included_row;
      View includedRow = ViewBindings.findChildViewById(rootView, id);
      if (includedRow == null) {
        break missingId;
      }
      // Built before the remaining lookups, so an exception from IncludedHeaderBinding.bind
      // surfaces even if a later child is also missing.
      IncludedHeaderBinding bindingIncludedRow = IncludedHeaderBinding.bind(includedRow);

      id = R.id.item_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.first_icon;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      // This is a platform ID from android.R, not the app's R, so the layout must give the
      // container the framework's tabcontent ID. id is set first, so a miss is reported under the
      // android package name.
      id = android.R.id.tabcontent;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, android.R.id.tabcontent);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.second_icon;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      return new ImageItemBinding((LinearLayout) rootView, bindingIncludedRow, titleText, firstIcon,
          frameContainer, secondIcon, contentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
