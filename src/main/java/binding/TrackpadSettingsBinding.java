/*
 * Binds the trackpad_settings layout from the res R class: inflate creates the tree, and bind
 * finds a text button, a checked mouse panel option and three seek bars for sensitivity,
 * acceleration and transparency, keeping them in final fields for the settings screen. Every
 * lookup must succeed; the first one that fails leaves the labeled block and turns into a single
 * exception.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.R;

/**
 * View binding of layout/trackpad_settings.
 */
public final class TrackpadSettingsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView button;

    @NonNull
    public final CheckedTextView mousePanel;

    @NonNull
    public final SeekBar sensitivitySeekBar;

    @NonNull
    public final SeekBar accelerationSeekBar;

    @NonNull
    public final SeekBar transparencySeekBar;

    private TrackpadSettingsBinding(@NonNull LinearLayout rootView, @NonNull TextView button, @NonNull CheckedTextView mousePanel, @NonNull SeekBar sensitivitySeekBar, @NonNull SeekBar accelerationSeekBar, @NonNull SeekBar transparencySeekBar) {
        this.rootView = rootView;
        this.button = button;
        this.mousePanel = mousePanel;
        this.sensitivitySeekBar = sensitivitySeekBar;
        this.accelerationSeekBar = accelerationSeekBar;
        this.transparencySeekBar = transparencySeekBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TrackpadSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for a detached tree with no parent and no attach, so the caller places getRoot
        // itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TrackpadSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached so the returned view is the LinearLayout root that bind casts;
        // attaching afterwards by hand gives the same tree.
        View root = inflater.inflate(R.layout.trackpad_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TrackpadSettingsBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block with id still holding the id that failed, so
        // one throw after it covers all five views; only a complete set reaches the return inside.
        missingId: {
            id = R.id.button;
            TextView button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }
            id = R.id.mouse_panel;
            CheckedTextView mousePanel = ViewBindings.findChildViewById(rootView, id);
            if (mousePanel == null) {
                break missingId;
            }
            id = R.id.sensitivity_seek_bar;
            SeekBar sensitivitySeekBar = ViewBindings.findChildViewById(rootView, id);
            if (sensitivitySeekBar == null) {
                break missingId;
            }
            id = R.id.acceleration_seek_bar;
            SeekBar accelerationSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (accelerationSeekBar == null) {
                break missingId;
            }
            id = R.id.transparency_seek_bar;
            SeekBar transparencySeekBar = ViewBindings.findChildViewById(rootView, id);
            if (transparencySeekBar == null) {
                break missingId;
            }
            return new TrackpadSettingsBinding((LinearLayout) rootView, button, mousePanel, sensitivitySeekBar, accelerationSeekBar, transparencySeekBar);
        }
        // getResourceName turns the numeric id into a readable name such as package:id/mouse_panel
        // for the message; it is the id last assigned above, the one whose lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
