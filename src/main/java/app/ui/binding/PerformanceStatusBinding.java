/*
 * Wraps the performance overlay's inflated layout so callers reach its list and close button
 * through typed fields instead of repeated id lookups. Callers either inflate, which creates the
 * view tree and then hands it to bind, or call bind on a tree they already hold. Both paths end
 * with every field set or with a NullPointerException naming the first absent view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.R;

/**
 * Binding for the performance overlay: a list of figures and a close button.
 */
public final class PerformanceStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView statusList;

  @NonNull
  public final ImageButton closeButton;

  private PerformanceStatusBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView statusList, @NonNull ImageButton closeButton) {
    this.rootView = rootView;
    this.statusList = statusList;
    this.closeButton = closeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PerformanceStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the root detached while still letting the parent supply layout
    // parameters, so the returned view is always the layout root. When attachToParent is true the
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.st_performance_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PerformanceStatusBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.statusList;
      RecyclerView statusList = ViewBindings.findChildViewById(rootView, id);
      if (statusList == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      return new PerformanceStatusBinding((LinearLayout) rootView, statusList, closeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
