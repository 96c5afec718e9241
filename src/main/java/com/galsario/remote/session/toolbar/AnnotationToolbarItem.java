/*
 * Shows the annotation button's icon and routes its taps to the handler. Each AnnotationResource
 * arrives through onValue, which caches it and picks an icon: active when annotation mode is 1 or
 * 2, else view-only when viewonlyMode is non-zero, else the plain one. onClick reads that cached
 * value to choose which empty message to send, and a tap before any value arrives sends the
 * fallback message.
 */
package com.galsario.remote.session.toolbar;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import androidx.appcompat.content.res.AppCompatResources;
import app.resource.AppResources;

import com.galsario.remote.session.IntegerChecks;

public final class AnnotationToolbarItem extends ToolbarItem implements ToolbarResources.ValueCallback<ToolbarResources.AnnotationResource> {
    /**
     * Last resource received through onValue; it stays null until the first value arrives.
     */
    private ToolbarResources.AnnotationResource state;

    public AnnotationToolbarItem(View rootView, Handler handler, ToolbarItemListener itemListener) {
        super(rootView, handler, itemListener);
    }

    @Override
    public Object getData() {
        return null;
    }


    @UiThread
    @Override
    public void onValue(@NonNull ToolbarResources.AnnotationResource value) {
        this.state = value;
        if (value.isAnnotationModeOne() || value.isAnnotationModeTwo()) {
            ((ImageView) rootView).setImageDrawable(AppCompatResources.getDrawable(getContext(),
                    AppResources.LayoutIds.annotationActive));
            rootView.setEnabled(true);
        } else if (IntegerChecks.isNonZero(state.viewonlyMode)) {
            ((ImageView) rootView).setImageDrawable(AppCompatResources.getDrawable(getContext(),
                    AppResources.LayoutIds.annotationViewOnly));
        } else {
            ((ImageView) rootView).setImageDrawable(AppCompatResources.getDrawable(getContext(),
                    AppResources.LayoutIds.annotation));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Copied to a local so the null check and the mode checks read one object even if onValue
        // runs meanwhile.
        final ToolbarResources.AnnotationResource res = this.state;
        if (res != null && (IntegerChecks.isNonZero(res.viewonlyMode) ||
                res.isAnnotationModeOne() || res.isAnnotationModeTwo())) {
            handler.sendEmptyMessage(623);
        } else {
            handler.sendEmptyMessage(102);
        }

    }
}
