/*
 * Toolbar item whose click sends empty message 702 to the handler when one is present, skipping
 * the base click handler; getData returns null.
 */
package com.galsario.remote.session.toolbar;

import android.os.Handler;
import android.view.View;

/**
 * The Reset item
 */
public class ResetItem extends ToolbarItem {

    public ResetItem(View view,
                     Handler handler,
                     ToolbarItem.ToolbarItemListener listener) {
        super(view, handler, listener);
    }

    @Override
    public void onClick(View view) {
        if (handler != null) {
            handler.sendEmptyMessage(702);
        }
    }

    @Override
    public Object getData() {
        return null;
    }
}
