/*
 * Base for a toolbar button. It holds the button view, the handler that receives message codes,
 * and the listener told about clicks, dismisses and shows. Subclasses call show and dismiss; the
 * default onClick only forwards the click to the listener.
 */
package com.galsario.remote.session.toolbar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ToolbarItem implements View.OnClickListener {
    protected final Logger log = LoggerFactory.getLogger("ST-View");
    protected final Handler handler;
    protected final ToolbarItemListener callback;
    protected final View rootView;

    abstract public Object getData();

    public ToolbarItem(View rootView, Handler handler, ToolbarItemListener callback) {
        this.handler = handler;
        this.callback = callback;
        this.rootView = rootView;
    }

    private void setViewVisibility(int visibility) {
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }

    public void setData(Object object) {
    }

    /**
     * Requires a non-null rootView; ToolbarPopup calls this from its constructor.
     */
    public final Context getContext() {
        return rootView.getContext();
    }

    public final View getView() {
        return rootView;
    }

    protected void dismiss() {
        if (callback != null) {
            callback.onItemDismiss(this);
        }
    }

    @Deprecated
    public void saveState(final Bundle outState) {
    }

    @Deprecated
    public void restoreState(Bundle state) {
    }

    /**
     * rootView must be an ImageView, or the cast fails.
     */
    public final void setIconResource(@DrawableRes int res) {
        if (rootView != null) {
            ((ImageView) rootView).setImageResource(res);
        }
    }

    /**
     * The visibility change happens later, when the handler runs the posted task, not during this
     * call.
     */
    public final void setVisibilityDelayed(final int visibility) {
        handler.post(() -> setViewVisibility(visibility));
    }

    protected void show() {
        if (callback != null) {
            callback.onItemShow(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onItemClick(this, v);
        }
    }

    public interface ToolbarItemListener {
        void onItemClick(ToolbarItem item, View view);

        void onItemDismiss(ToolbarItem item);

        void onItemShow(ToolbarItem item);
    }
}
