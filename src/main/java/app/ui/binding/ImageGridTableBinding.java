/*
 * Binds a TableLayout holding six ImageViews to typed fields. inflate produces the tree and
 * delegates to bind. bind casts the root first, then looks up the six icons in order and either
 * builds the binding or throws an exception naming the first missing ID. The root appears twice,
 * as rootTable for getRoot and as the public table field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.R;

public final class ImageGridTableBinding implements ViewBinding {
  @NonNull
  private final TableLayout rootTable;

  @NonNull
  public final TableLayout table;

  @NonNull
  public final ImageView iconOne;

  @NonNull
  public final ImageView iconTwo;

  @NonNull
  public final ImageView iconThree;

  @NonNull
  public final ImageView iconFour;

  @NonNull
  public final ImageView iconFive;

  @NonNull
  public final ImageView iconSix;

  /**
   * Private, so it is reached only from bind once all six icons are found.
   */
  private ImageGridTableBinding(@NonNull TableLayout rootTable, @NonNull TableLayout table,
      @NonNull ImageView iconOne, @NonNull ImageView iconTwo, @NonNull ImageView iconThree,
      @NonNull ImageView iconFour, @NonNull ImageView iconFive, @NonNull ImageView iconSix) {
    this.rootTable = rootTable;
    this.table = table;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.iconThree = iconThree;
    this.iconFour = iconFour;
    this.iconFive = iconFive;
    this.iconSix = iconSix;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootTable;
  }

  @NonNull
  public static ImageGridTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageGridTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so a given parent only supplies layout parameters; the addView below
    // needs that parent to be non-null.
    View root = inflater.inflate(R.layout.lay_record_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageGridTableBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a TableLayout throws
    // ClassCastException before any child is searched. table and rootTable end up as the same
    // object.
    TableLayout table = (TableLayout) rootView;

    // Holds the ID of the lookup in progress. If iconFour is missing, the block breaks with id
    // equal to R.id.icon_four, and the last two lookups never run.
    int id;
    missingId: {
      id = R.id.icon_one;
      ImageView iconOne = ViewBindings.findChildViewById(rootView, id);
      if (iconOne == null) {
        break missingId;
      }

      id = R.id.icon_two;
      ImageView iconTwo = ViewBindings.findChildViewById(rootView, id);
      if (iconTwo == null) {
        break missingId;
      }

      id = R.id.icon_three;
      ImageView iconThree = ViewBindings.findChildViewById(rootView, id);
      if (iconThree == null) {
        break missingId;
      }

      id = R.id.icon_four;
      ImageView iconFour = ViewBindings.findChildViewById(rootView, id);
      if (iconFour == null) {
        break missingId;
      }

      id = R.id.icon_five;
      ImageView iconFive = ViewBindings.findChildViewById(rootView, id);
      if (iconFive == null) {
        break missingId;
      }

      id = R.id.icon_six;
      ImageView iconSix = ViewBindings.findChildViewById(rootView, id);
      if (iconSix == null) {
        break missingId;
      }

      return new ImageGridTableBinding((TableLayout) rootView, table, iconOne, iconTwo, iconThree,
          iconFour, iconFive, iconSix);
    }
    // Reached only by a break; turns the failing ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
