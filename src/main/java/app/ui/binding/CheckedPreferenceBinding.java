/*
 * Binds the checked_preference layout: two checkable text views around a PreferenceListView, all
 * held in public final fields under a LinearLayout root. The inflate overloads create the layout
 * and pass the root to bind, which looks up each child by id in a fixed order. The first one not
 * found stops the search and its resource name is thrown in a NullPointerException, so a returned
 * binding never has a null field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.AppResources;

import com.galsario.remote.preference.PreferenceListView;

public final class CheckedPreferenceBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CheckedTextView checkOne;

    @NonNull
    public final PreferenceListView list;

    @NonNull
    public final CheckedTextView checkTwo;

    private CheckedPreferenceBinding(@NonNull LinearLayout rootView, @NonNull CheckedTextView checkOne,
            @NonNull PreferenceListView list, @NonNull CheckedTextView checkTwo) {
        this.rootView = rootView;
        this.checkOne = checkOne;
        this.list = list;
        this.checkTwo = checkTwo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CheckedPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CheckedPreferenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent is handled by the addView below, not by the inflater, so a null parent
        // with true fails there.
        View root = inflater.inflate(AppResources.Layouts.checked_preference, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CheckedPreferenceBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // Lookup order is first_check, preference_list, second_check; if two are missing, the
        // error names the earlier one.
        missingId: {
            id = AppResources.Ids.first_check;
            CheckedTextView checkOne = ViewBindings.findChildViewById(rootView, id);
            if (checkOne == null) {
                break missingId;
            }

            id = AppResources.Ids.preference_list;
            PreferenceListView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = AppResources.Ids.second_check;
            CheckedTextView checkTwo = ViewBindings.findChildViewById(rootView, id);
            if (checkTwo == null) {
                break missingId;
            }

            // The root cast happens only after every child is found, so a missing child is
            // reported before a root of the wrong type.
            return new CheckedPreferenceBinding((LinearLayout) rootView, checkOne, list, checkTwo);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
