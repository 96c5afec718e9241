/*
 * Toolbar item that keeps its own on/off flag, flips it on each click, shows the matching toggle
 * image and reports the new state.
 */
package com.galsario.remote.session.toolbar;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import res.R;

/**
 * A Item that toggle to change it's state
 */
public class ToggleItem extends ToolbarItem {
    private boolean checked = false;

    public ToggleItem(View view,
                      Handler handler,
                      ToolbarItem.ToolbarItemListener listener) {
        super(view, handler, listener);
    }

    /**
     * Changes only the flag; the shown image is refreshed only by the next click.
     */
    public void setChecked(boolean flag) {
        this.checked = flag;
    }

    @Override
    public void onClick(View view) {
        // Toggle checked and change the image
        checked = !checked;
        final ImageView imageView = (ImageView) view;
        int resId = checked ? R.drawable.ic_toggle_on : R.drawable.ic_toggle_off;
        imageView.setImageResource(resId);
        if (handler != null) {
            // Sends the new state as a boxed Boolean. Starting from false, the first click sends
            // true and shows ic_toggle_on.
            handler.obtainMessage(704, checked).sendToTarget();
        }
        super.onClick(view);
    }

    @Override
    public Object getData() {
        return null;
    }
}
