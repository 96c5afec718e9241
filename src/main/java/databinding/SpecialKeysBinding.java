/*
 * Binds the special_keys layout: a LinearLayout root with an info TextView and six key TextViews,
 * keyA to keyF, each found by its own ID. inflate builds the tree from the resource, and bind
 * checks the seven IDs in a fixed order, stopping at the first one not found. A built binding
 * therefore carries all seven views.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.R;

/**
 * View binding of layout/special_keys.
 */
public final class SpecialKeysBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView keyboardInfo;

    /**
     * keyA through keyF are plain TextView references; the binding gives them no behaviour of
     * their own.
     */
    @NonNull
    public final TextView keyA;

    @NonNull
    public final TextView keyB;

    @NonNull
    public final TextView keyC;

    @NonNull
    public final TextView keyD;

    @NonNull
    public final TextView keyE;

    @NonNull
    public final TextView keyF;

    private SpecialKeysBinding(@NonNull LinearLayout rootView, @NonNull TextView keyboardInfo, @NonNull TextView keyA, @NonNull TextView keyB, @NonNull TextView keyC, @NonNull TextView keyD, @NonNull TextView keyE, @NonNull TextView keyF) {
        this.rootView = rootView;
        this.keyboardInfo = keyboardInfo;
        this.keyA = keyA;
        this.keyB = keyB;
        this.keyC = keyC;
        this.keyD = keyD;
        this.keyE = keyE;
        this.keyF = keyF;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SpecialKeysBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SpecialKeysBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent true requires a non-null parent; otherwise parent only supplies layout
        // parameters.
        View root = inflater.inflate(R.layout.special_keys, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SpecialKeysBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress; the order is keyboard_info, then key_a through key_f.
        int id;
        missingId: {
            id = R.id.keyboard_info;
            // The declared TextView type is the cast target, so a view with this ID of an
            // unrelated class fails with ClassCastException.
            TextView keyboardInfo = ViewBindings.findChildViewById(rootView, id);
            if (keyboardInfo == null) {
                break missingId;
            }
            id = R.id.key_a;
            TextView keyA = ViewBindings.findChildViewById(rootView, id);
            if (keyA == null) {
                break missingId;
            }
            id = R.id.key_b;
            TextView keyB = ViewBindings.findChildViewById(rootView, id);
            if (keyB == null) {
                break missingId;
            }
            id = R.id.key_c;
            TextView keyC = ViewBindings.findChildViewById(rootView, id);
            if (keyC == null) {
                break missingId;
            }
            id = R.id.key_d;
            TextView keyD = ViewBindings.findChildViewById(rootView, id);
            if (keyD == null) {
                break missingId;
            }
            id = R.id.key_e;
            TextView keyE = ViewBindings.findChildViewById(rootView, id);
            if (keyE == null) {
                break missingId;
            }
            id = R.id.key_f;
            TextView keyF = ViewBindings.findChildViewById(rootView, id);
            if (keyF == null) {
                break missingId;
            }
            // All seven views were found; the root cast requires a LinearLayout root.
            return new SpecialKeysBinding((LinearLayout) rootView, keyboardInfo, keyA, keyB, keyC, keyD, keyE, keyF);
        }
        // Example: with keyboard_info and key_a to key_c present but key_d missing, the fifth
        // check breaks and the message names id/key_d; key_e and key_f are never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
