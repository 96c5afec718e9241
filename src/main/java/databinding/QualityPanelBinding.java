/*
 * Binds the quality_panel layout, a LinearLayout holding a close TextView and a RecyclerView list.
 * inflate builds it from the resource, and bind finds both children by ID. If either is absent,
 * bind throws with the missing ID's name.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.R;

/**
 * View binding of layout/quality_panel.
 */
public final class QualityPanelBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnClose;

    @NonNull
    public final RecyclerView listQuality;

    private QualityPanelBinding(@NonNull LinearLayout rootView, @NonNull TextView btnClose, @NonNull RecyclerView listQuality) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.listQuality = listQuality;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static QualityPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static QualityPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent true requires a non-null parent; otherwise parent only supplies layout
        // parameters.
        View root = inflater.inflate(R.layout.quality_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static QualityPanelBinding bind(@NonNull View rootView) {
        // Lookups run btn_close, then list_quality; the first miss breaks out with id still naming
        // it.
        int id;
        missingId: {
            id = R.id.btn_close;
            TextView btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }
            id = R.id.list_quality;
            RecyclerView listQuality = ViewBindings.findChildViewById(rootView, id);
            if (listQuality == null) {
                break missingId;
            }
            // The cast requires the layout's root to be a LinearLayout.
            return new QualityPanelBinding((LinearLayout) rootView, btnClose, listQuality);
        }
        // Example: with btn_close present and list_quality absent, the second check breaks and the
        // message names id/list_quality.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
