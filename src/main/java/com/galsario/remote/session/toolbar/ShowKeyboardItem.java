/*
 * Toolbar item that, on each click, first runs the base item's click handling and then sends empty
 * message 108 to the handler if one is set.
 */
package com.galsario.remote.session.toolbar;

import android.os.Handler;
import android.view.View;

public final class ShowKeyboardItem extends ToolbarItem {

    public ShowKeyboardItem(final View view,
                            final Handler handler,
                            final ToolbarItem.ToolbarItemListener listener) {
        super(view, handler, listener);
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (handler != null) {
            handler.sendEmptyMessage(108);
        }
    }
}
