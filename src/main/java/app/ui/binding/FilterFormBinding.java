/*
 * Binds a filter form under a LinearLayout root: a search field, an apply MaterialButton, a
 * Spinner, a GridView, a RadioGroup with two RadioButtons, two TextViews and a FrameLayout.
 * inflate creates the tree from its layout and passes it to bind. bind checks the children one by
 * one in a fixed order and either returns a binding holding all of them or throws a
 * NullPointerException naming the first missing ID. Fields are final and set once, so a binding
 * reflects the tree it was built from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.R;

import com.google.android.material.button.MaterialButton;

public final class FilterFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final EditText searchEdit;

  @NonNull
  public final MaterialButton applyButton;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final GridView gridView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton firstRadioButton;

  @NonNull
  public final RadioButton secondRadioButton;

  @NonNull
  public final TextView summaryText;

  /**
   * Private, so only bind constructs it, after every lookup has returned non-null.
   */
  private FilterFormBinding(@NonNull LinearLayout rootLayout, @NonNull FrameLayout frameLayout,
      @NonNull EditText searchEdit, @NonNull MaterialButton applyButton, @NonNull Spinner spinner,
      @NonNull GridView gridView, @NonNull TextView titleText, @NonNull RadioGroup radioGroup,
      @NonNull RadioButton firstRadioButton, @NonNull RadioButton secondRadioButton,
      @NonNull TextView summaryText) {
    this.rootLayout = rootLayout;
    this.frameLayout = frameLayout;
    this.searchEdit = searchEdit;
    this.applyButton = applyButton;
    this.spinner = spinner;
    this.gridView = gridView;
    this.titleText = titleText;
    this.radioGroup = radioGroup;
    this.firstRadioButton = firstRadioButton;
    this.secondRadioButton = secondRadioButton;
    this.summaryText = summaryText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FilterFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload with no parent: the root gets no layout parameters from a parent and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, so inflation cannot add the view itself. When the
    // caller asks for attachment, the view is added below with addView, and a null parent with
    // attachToParent true fails there.
    View root = inflater.inflate(R.layout.lay_search_multi_choskin_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterFormBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that on any break it still holds the ID that failed. For
    // example, if the Spinner is absent, id equals R.id.spinner and the lookups after it are
    // skipped.
    int id;
    // Each failed lookup jumps past the return to the error path; control reaches the constructor
    // call only when all ten children are found.
    missingId: {
      id = R.id.frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.search_edit;
      EditText searchEdit = ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      id = R.id.apply_button;
      MaterialButton applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.gridView;
      GridView gridView = ViewBindings.findChildViewById(rootView, id);
      if (gridView == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.firstRadioButton;
      RadioButton firstRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (firstRadioButton == null) {
        break missingId;
      }

      id = R.id.secondRadioButton;
      RadioButton secondRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (secondRadioButton == null) {
        break missingId;
      }

      id = R.id.summary_text;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      // The root is cast rather than checked, so a root that is not a LinearLayout throws
      // ClassCastException after all lookups succeed.
      return new FilterFormBinding((LinearLayout) rootView, frameLayout, searchEdit, applyButton,
          spinner, gridView, titleText, radioGroup, firstRadioButton, secondRadioButton,
          summaryText);
    }
    // getResourceName gives the full name in package:type/entry form, so the message reads
    // "Missing required view with ID: " followed by a name ending in id/search_edit when the
    // search field is the one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
