/*
 * Toolbar item that sends empty message 105 to the handler on click when a handler is present; it
 * skips the base click handler and returns no data.
 */
package com.galsario.remote.session.toolbar;

import android.os.Handler;
import android.view.View;

/**
 * The Touch Mode item
 */
public class TouchModeItem extends ToolbarItem {

    public TouchModeItem(View view,
                         Handler handler,
                         ToolbarItem.ToolbarItemListener listener) {
        super(view, handler, listener);
    }

    @Override
    public void onClick(View view) {
        if (handler != null) {
            handler.sendEmptyMessage(105);
        }
    }

    @Override
    public Object getData() {
        return null;
    }
}
