/*
 * Holds the recording timer label of an inflated layout so callers can update the elapsed time
 * text directly. inflate creates the tree and passes it to bind, which requires the recordingTime
 * child and otherwise throws NullPointerException with that id's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.R;

/**
 * Binding for the recording timer label shown over the session.
 */
public final class RecordingViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView recordingTime;

  private RecordingViewBinding(@NonNull LinearLayout rootView, @NonNull TextView recordingTime) {
    this.rootView = rootView;
    this.recordingTime = recordingTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordingViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.st_recording_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecordingViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.recordingTime;
      // The search covers the root's descendants, not the root itself, so the label must sit below
      // the LinearLayout root.
      TextView recordingTime = ViewBindings.findChildViewById(rootView, id);
      if (recordingTime == null) {
        break missingId;
      }

      return new RecordingViewBinding((LinearLayout) rootView, recordingTime);
    }
    // Reached only by the break above. getResourceName turns the numeric id into its readable
    // entry name, and would itself throw Resources.NotFoundException for an id the resources do
    // not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
