/*
 * Exposes an icon, four text views and one action button of the waiting screen as typed fields, so
 * a controller can set text and attach a click handler without id searches. inflate creates the
 * tree and passes it to bind. bind requires all six children in declaration order before it builds
 * the binding, and otherwise throws NullPointerException naming the first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.R;

/**
 * Binding for the screen shown while the remote user is asked for access.
 */
public final class WaitRemoteUserAccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final Button actionButton;

  private WaitRemoteUserAccessBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconImage, @NonNull TextView titleText, @NonNull TextView detailText, @NonNull TextView messageText, @NonNull TextView bodyText, @NonNull Button actionButton) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.detailText = detailText;
    this.messageText = messageText;
    this.bodyText = bodyText;
    this.actionButton = actionButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaitRemoteUserAccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false keeps the inflater from attaching. The parent, when given, still supplies layout
    // parameters for the root, and attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.st_wait_remote_user_access, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaitRemoteUserAccessBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup so the shared exception after the block reports the right view.
    // With iconImage and titleText present but detailText absent, the break leaves id equal to
    // R.id.detailText.
    missingId: {
      id = R.id.iconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.detailText;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.bodyText;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // Every child is non-null by here; the LinearLayout cast is the last check that can fail.
      return new WaitRemoteUserAccessBinding((LinearLayout) rootView, iconImage, titleText, detailText, messageText, bodyText, actionButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
