/*
 * Binds the rotation seek bar layout, whose root is a RotationView holding one SeekBar. Inflation
 * ends in bind, which finds the SeekBar by id, throws NullPointerException naming the id if it is
 * absent, and casts the root to RotationView.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resource.AppResources;

import com.galsario.remote.xpad.view.RotationView;

/**
 * Binding class for views in {@link AppResources.IdIds#rotation_seek_bar}.
 */
public final class RotationSeekBarBinding implements ViewBinding {

    @NonNull
    private final RotationView rootView;

    @NonNull
    public final SeekBar seekBar;

    /**
     * Private, so every instance carries a SeekBar that bind has already checked is non-null.
     */
    private RotationSeekBarBinding(@NonNull RotationView rootView, @NonNull SeekBar seekBar) {
        this.rootView = rootView;
        this.seekBar = seekBar;
    }

    @NonNull
    public static RotationSeekBarBinding bind(@NonNull View rootView) {
        int viewId = AppResources.MenuIds.seek_bar;

        SeekBar seekBar = (SeekBar) ViewBindings.findChildViewById(rootView, viewId);
        if (seekBar == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        // The root is not searched for but cast directly, so a root of any other class throws
        // ClassCastException.
        return new RotationSeekBarBinding((RotationView) rootView, seekBar);
    }

    @NonNull
    public static RotationSeekBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RotationSeekBarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is handled after inflation, so a true value needs a non-null parent for
        // addView.
        View rootView = inflater.inflate(AppResources.IdIds.rotation_seek_bar, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @Override
    @NonNull
    public RotationView getRoot() {
        return rootView;
    }
}
