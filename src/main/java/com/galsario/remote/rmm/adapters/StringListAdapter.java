/*
 * A RecyclerView adapter that shows each string in the platform's simple_list_item_1 row. The
 * holder keeps that row's TextView, and each bind sets the text and a click handler that captures
 * the string of that position. The adapter keeps the caller's list itself, not a copy, so the
 * caller must notify the adapter after changing it.
 */
package com.galsario.remote.rmm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows strings one per row; a tap on a row hands its string to the listener.
 */
public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    private final List<String> items;
    private final LayoutInflater inflater;
    private final OnItemClickListener listener;

    public StringListAdapter(@NonNull List<String> items, @NonNull Context context, OnItemClickListener listener) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast holds because simple_list_item_1's root view is a single TextView.
        return new Holder((TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final String item = items.get(position);
        holder.text.setText(item);
        // The handler is set again on every bind, so a recycled row reports the string it now
        // shows, not the one it showed earlier.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null; taps are then ignored.
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(@NonNull TextView text) {
            super(text);
            this.text = text;
        }
    }
}
