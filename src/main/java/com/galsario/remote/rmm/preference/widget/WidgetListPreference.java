/*
 * A ListPreference that shows the label of the selected entry in a TextView inside its widget
 * layout. Each constructor installs that layout. onBindViewHolder looks up the TextView and fills
 * it from the stored value. callChangeListener refreshes the text when a new value is accepted.
 */
package com.galsario.remote.rmm.preference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.galsario.remote.rmm.AppResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetListPreference extends ListPreference {
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");
    /**
     * Assigned on each bind from the widget_value id, and written by updateSummary.
     */
    private TextView summaryView;

    public WidgetListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWidgetLayoutResource(AppResources.MenuRes.preference_widget);
    }

    public WidgetListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWidgetLayoutResource(AppResources.MenuRes.preference_widget);
    }

    public WidgetListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(AppResources.MenuRes.preference_widget);
    }

    // shows the entry that belongs to the given entry value
    private void updateSummary(String entryValue) {
        if (entryValue == null) {
            return;
        }
        // The label is taken from the same index as the matching entry value. For example, with
        // values {"a","b"} and entries {"One","Two"}, the value "b" shows "Two".
        String entry = "";
        boolean found = false;
        CharSequence values[] = this.getEntryValues();
        CharSequence entries[] = this.getEntries();
        for (int i = 0; i < values.length; i++) {
            if (entryValue.equals(values[i])) {
                entry = entries[i].toString();
                found = true;
                break;
            }
        }
        // When no entry value matches, the text is left unchanged.
        if(found) {
            summaryView.setText(entry);
        }
    }

    @Override
    public boolean callChangeListener(Object newValue) {
        boolean change = super.callChangeListener(newValue);
        // The widget text follows newValue only when the change listener accepted it.
        if (change) {
            // This cast assumes the new value is a String, as ListPreference stores it.
            updateSummary((String) newValue);
        }
        return change;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        summaryView = (TextView)holder.findViewById(AppResources.IdRes.widget_value);
        // getValue is null when nothing is stored yet, and then the text stays as the layout set
        // it.
        updateSummary(this.getValue());
    }
}
