/*
 * Toolbar item whose click sends empty message 703 to the handler when one was given; it skips the
 * base click handler and returns no data.
 */
package com.galsario.remote.session.toolbar;

import android.os.Handler;
import android.view.View;

/**
 * The Exit item
 */
public class ExitItem extends ToolbarItem {

    public ExitItem(View view,
                    Handler handler,
                    ToolbarItem.ToolbarItemListener listener) {
        super(view, handler, listener);
    }

    @Override
    public void onClick(View view) {
        if (handler != null) {
            handler.sendEmptyMessage(703);
        }
    }

    @Override
    public Object getData() {
        return null;
    }
}
