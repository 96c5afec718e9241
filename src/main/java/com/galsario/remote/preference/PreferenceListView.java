package com.galsario.remote.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of preference rows, placed in the checked_preference layout (CheckedPreferenceBinding).
 */
public class PreferenceListView extends ListView {
    public PreferenceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
