/*
 * Binds the linear_recycler layout: inflate creates the tree, and bind finds the picker title text
 * and the recycler list under the root and keeps them in final fields. The title is looked up
 * before the list, so a layout missing both reports the title.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.rmm.AppResources;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * A pick list: a title shown when there is nothing to pick, and the list itself.
 */
public final class LinearRecyclerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView title;

    @NonNull
    public final RecyclerView recyclerView;

    private LinearRecyclerBinding(@NonNull LinearLayout root, @NonNull TextView title, @NonNull RecyclerView recyclerView) {
        this.root = root;
        this.title = title;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static LinearRecyclerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached returns the layout root itself, which bind needs; attaching is done
        // by hand afterwards, so the result is the same view either way.
        View root = inflater.inflate(AppResources.MenuRes.linear_recycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LinearRecyclerBinding bind(@NonNull View rootView) {
        int id;
        id = AppResources.IdRes.picker_title;
        // findChildViewById calls findViewById on each child of the root, so a view with this id
        // nested deeper is still found.
        TextView title = ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = AppResources.IdRes.picker_list;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        // The cast assumes the layout's top element is a LinearLayout; any other type throws
        // ClassCastException here.
        return new LinearRecyclerBinding((LinearLayout) rootView, title, recyclerView);
    }
}
