/*
 * Finds the five required child views of the audio_toolbar layout and holds them in typed final
 * fields next to its LinearLayout root. inflate builds the layout and then goes through bind, so
 * both paths check the same views. bind looks up each id in turn and stops at the first one
 * absent, throwing NullPointerException with that view's resource name. A binding object therefore
 * exists only when every view was found.
 */
package databinding;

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
 * View binding of layout/audio_toolbar.
 */
public final class AudioToolbarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnClose;

    @NonNull
    public final CheckedTextView checkMute;

    @NonNull
    public final CheckedTextView checkAudio;

    @NonNull
    public final SeekBar seekVolume;

    @NonNull
    public final TextView volumeIndicator;

    private AudioToolbarBinding(@NonNull LinearLayout rootView, @NonNull TextView btnClose, @NonNull CheckedTextView checkMute, @NonNull CheckedTextView checkAudio, @NonNull SeekBar seekVolume, @NonNull TextView volumeIndicator) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.checkMute = checkMute;
        this.checkAudio = checkAudio;
        this.seekVolume = seekVolume;
        this.volumeIndicator = volumeIndicator;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AudioToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        // Returns a detached view, with no parent and not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AudioToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent with false lets it supply layout params without attaching; the root
        // is then added by hand below, which needs a non-null parent whenever attachToParent is
        // true.
        View root = inflater.inflate(R.layout.audio_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AudioToolbarBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block is left with break at the first missing view; id then still holds that
        // view's id, which the code after the block turns into a resource name for the message.
        missingId: {
            id = R.id.btn_close;
            TextView btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }
            id = R.id.check_mute;
            CheckedTextView checkMute = ViewBindings.findChildViewById(rootView, id);
            if (checkMute == null) {
                break missingId;
            }
            id = R.id.check_audio;
            CheckedTextView checkAudio = ViewBindings.findChildViewById(rootView, id);
            if (checkAudio == null) {
                break missingId;
            }
            id = R.id.seek_volume;
            SeekBar seekVolume = ViewBindings.findChildViewById(rootView, id);
            if (seekVolume == null) {
                break missingId;
            }
            id = R.id.volume_indicator;
            TextView volumeIndicator = ViewBindings.findChildViewById(rootView, id);
            if (volumeIndicator == null) {
                break missingId;
            }
            // The cast requires the root of audio_toolbar to be a LinearLayout; any other root
            // throws ClassCastException.
            return new AudioToolbarBinding((LinearLayout) rootView, btnClose, checkMute, checkAudio, seekVolume, volumeIndicator);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
