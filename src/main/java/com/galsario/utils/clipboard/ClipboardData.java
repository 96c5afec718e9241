/*
 * Holds a clipboard content as a value that cannot change and is compared field by field, so two
 * contents read from the device can be checked against each other. The Builder collects a label,
 * MIME types and items in order, and build copies them into unmodifiable lists. An Item keeps
 * text, HTML, a URI and an intent; its intent is compared by its URI string.
 */
package com.galsario.utils.clipboard;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A clipboard content: a label, its MIME types and its items (text, HTML, URI). Two contents are
 * equal when all of these are.
 */
public final class ClipboardData {
    @NonNull
    public final String label;
    @NonNull
    public final List<String> mimeTypes;
    @NonNull
    public final List<Item> items;

    private ClipboardData(Builder builder) {
        label = builder.label;
        // These are copies, so adding to the builder after build does not change this object.
        mimeTypes = Collections.unmodifiableList(new ArrayList<>(builder.mimeTypes));
        items = Collections.unmodifiableList(new ArrayList<>(builder.items));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ClipboardData)) return false;
        ClipboardData that = (ClipboardData) o;
        return label.equals(that.label) && mimeTypes.equals(that.mimeTypes) && items.equals(that.items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, mimeTypes, items);
    }

    @NonNull
    @Override
    public String toString() {
        return "ClipboardData{label=" + label + ", mimeTypes=" + mimeTypes + ", items=" + items + '}';
    }

    public static final class Item {
        @Nullable
        public final String text;
        @Nullable
        public final String htmlText;
        @Nullable
        public final Uri uri;
        @Nullable
        public final Intent intent;

        private Item(@Nullable String text, @Nullable String htmlText, @Nullable Uri uri, @Nullable Intent intent) {
            this.text = text;
            this.htmlText = htmlText;
            this.uri = uri;
            this.intent = intent;
        }

        public static Item create(@Nullable String text, @Nullable String htmlText, @Nullable Uri uri, @Nullable Intent intent) {
            return new Item(text, htmlText, uri, intent);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Item)) return false;
            Item that = (Item) o;
            // Intent does not override equals, so intents are compared by their toUri(0) strings;
            // two null intents match.
            return Objects.equals(text, that.text) && Objects.equals(htmlText, that.htmlText)
                    && Objects.equals(uri, that.uri)
                    && Objects.equals(intent == null ? null : intent.toUri(0), that.intent == null ? null : that.intent.toUri(0));
        }

        @Override
        public int hashCode() {
            // The intent is left out. This still agrees with equals, since equal items always have
            // equal text, HTML and URI.
            return Objects.hash(text, htmlText, uri);
        }

        @NonNull
        @Override
        public String toString() {
            return "Item{text=" + text + ", htmlText=" + htmlText + ", uri=" + uri + '}';
        }
    }

    public static final class Builder {
        private final String label;
        private final List<String> mimeTypes = new ArrayList<>();
        private final List<Item> items = new ArrayList<>();

        /**
         * A null label becomes an empty string, which keeps label non-null for equals and
         * hashCode.
         */
        public Builder(@Nullable String label) {
            this.label = label == null ? "" : label;
        }

        /**
         * Items keep the order in which they are added, and duplicates are kept.
         */
        public Builder addItem(@NonNull Item item) {
            items.add(item);
            return this;
        }

        public Builder addMimeType(@NonNull String mimeType) {
            mimeTypes.add(mimeType);
            return this;
        }

        public ClipboardData build() {
            return new ClipboardData(this);
        }
    }
}
