/*
 * Base for holders that tie one toolbar view to click handling and optional value and state hooks.
 */
package com.galsario.remote.session.toolbar;

import android.os.Bundle;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ToolbarItemHolder implements View.OnClickListener {

    protected final Logger logger = LoggerFactory.getLogger("ST-View");

    public final View view;

    public View getView() {
        return view;
    }

    /**
     * Registers this holder as the view's click listener, so creating a holder is enough to wire
     * it; a null view is skipped.
     */
    public ToolbarItemHolder(View view) {
        this.view = view;

        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Leaves view null and registers no click listener.
     */
    public ToolbarItemHolder() {
        view = null;
    }

    public Object getValue() {
        return null;
    }

    @Override
    public void onClick(View view) {

    }

    public void onSaveState(final Bundle outState) {
    }

    public void onRestoreState(final Bundle savedState) {

    }

    public void onValueChanged(final Object values) {
    }

}
